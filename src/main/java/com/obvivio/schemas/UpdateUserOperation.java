/*
 * Holds one user change: new attributes as a User bean, plus name lists that add or remove license
 * options, assign groups, and subscribe to or unsubscribe from channels.
 */
package com.obvivio.schemas;

public class UpdateUserOperation implements java.io.Serializable
{
	/**
	 * The add and remove lists are independent fields; nothing here rejects a name that appears in
	 * both.
	 */
	private ArrayOfString addLicenseOptions;
	private ArrayOfString assignUserGroupsByName;
	private ArrayOfString removeLicenseOptions;
	/**
	 * attributes reuses the full User bean, so its primitive fields, such as the notice flags,
	 * carry false or 0 even when the caller never set them.
	 */
	private User attributes;
	private ArrayOfString subscribeToChannelsByName;
	private ArrayOfString unsubscribeFromChannelsByName;

	public ArrayOfString getAddLicenseOptions() { return addLicenseOptions; }
	public void setAddLicenseOptions(ArrayOfString addLicenseOptions) { this.addLicenseOptions = addLicenseOptions; }
	public ArrayOfString getAssignUserGroupsByName() { return assignUserGroupsByName; }
	public void setAssignUserGroupsByName(ArrayOfString assignUserGroupsByName) { this.assignUserGroupsByName = assignUserGroupsByName; }
	public ArrayOfString getRemoveLicenseOptions() { return removeLicenseOptions; }
	public void setRemoveLicenseOptions(ArrayOfString removeLicenseOptions) { this.removeLicenseOptions = removeLicenseOptions; }
	public User getAttributes() { return attributes; }
	public void setAttributes(User attributes) { this.attributes = attributes; }
	public ArrayOfString getSubscribeToChannelsByName() { return subscribeToChannelsByName; }
	public void setSubscribeToChannelsByName(ArrayOfString subscribeToChannelsByName) { this.subscribeToChannelsByName = subscribeToChannelsByName; }
	public ArrayOfString getUnsubscribeFromChannelsByName() { return unsubscribeFromChannelsByName; }
	public void setUnsubscribeFromChannelsByName(ArrayOfString unsubscribeFromChannelsByName) { this.unsubscribeFromChannelsByName = unsubscribeFromChannelsByName; }
}
