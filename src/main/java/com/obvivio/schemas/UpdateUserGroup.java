/*
 * Same shape as the user update but for user groups: a name list of targets and the operation
 * group to apply, both nullable and stored by reference.
 */
package com.obvivio.schemas;

public class UpdateUserGroup implements java.io.Serializable
{
	private ArrayOfString nameList;
	private UpdateUserGroupOperationGroup updateUserGroupOperationGroup;

	public ArrayOfString getNameList() { return nameList; }
	public void setNameList(ArrayOfString nameList) { this.nameList = nameList; }
	public UpdateUserGroupOperationGroup getUpdateUserGroupOperationGroup() { return updateUserGroupOperationGroup; }
	public void setUpdateUserGroupOperationGroup(UpdateUserGroupOperationGroup updateUserGroupOperationGroup) { this.updateUserGroupOperationGroup = updateUserGroupOperationGroup; }
}
