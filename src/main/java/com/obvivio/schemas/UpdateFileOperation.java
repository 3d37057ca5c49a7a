/*
 * Bundles three optional changes for the selected files: new attributes as a File bean, a
 * permission list to set, and a permission list to grant.
 */
package com.obvivio.schemas;

public class UpdateFileOperation implements java.io.Serializable
{
	private File setAttributes;
	private ArrayOfPermission setPermissions;
	/**
	 * Held separately from setPermissions; both may be filled at once, since nothing here forbids
	 * it.
	 */
	private ArrayOfPermission grantPermissions;

	public File getSetAttributes() { return setAttributes; }
	public void setSetAttributes(File setAttributes) { this.setAttributes = setAttributes; }
	public ArrayOfPermission getSetPermissions() { return setPermissions; }
	public void setSetPermissions(ArrayOfPermission setPermissions) { this.setPermissions = setPermissions; }
	public ArrayOfPermission getGrantPermissions() { return grantPermissions; }
	public void setGrantPermissions(ArrayOfPermission grantPermissions) { this.grantPermissions = grantPermissions; }
}
