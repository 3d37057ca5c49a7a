/*
 * Names the users to change as an ArrayOfString and carries the operation group to apply; both
 * fields start null and are stored as given, without copying.
 */
package com.obvivio.schemas;

public class UpdateUser implements java.io.Serializable
{
	private ArrayOfString nameList;
	private UpdateUserOperationGroup updateUserOperationGroup;

	public ArrayOfString getNameList() { return nameList; }
	public void setNameList(ArrayOfString nameList) { this.nameList = nameList; }
	public UpdateUserOperationGroup getUpdateUserOperationGroup() { return updateUserOperationGroup; }
	public void setUpdateUserOperationGroup(UpdateUserOperationGroup updateUserOperationGroup) { this.updateUserOperationGroup = updateUserOperationGroup; }
}
