/*
 * Wraps the array of group operations; the getter returns the stored array itself rather than a
 * copy.
 */
package com.obvivio.schemas;

public class UpdateUserGroupOperationGroup implements java.io.Serializable
{
	private UpdateUserGroupOperation[] updateUserGroupOperation;

	public UpdateUserGroupOperation[] getUpdateUserGroupOperation() { return updateUserGroupOperation; }
	public void setUpdateUserGroupOperation(UpdateUserGroupOperation[] updateUserGroupOperation) { this.updateUserGroupOperation = updateUserGroupOperation; }
}
