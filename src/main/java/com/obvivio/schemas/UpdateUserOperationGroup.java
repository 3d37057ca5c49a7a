/*
 * Wraps the array of user operations, stored and returned as the same array reference without
 * copying.
 */
package com.obvivio.schemas;

public class UpdateUserOperationGroup implements java.io.Serializable
{
	private UpdateUserOperation[] updateUserOperation;

	public UpdateUserOperation[] getUpdateUserOperation() { return updateUserOperation; }
	public void setUpdateUserOperation(UpdateUserOperation[] updateUserOperation) { this.updateUserOperation = updateUserOperation; }
}
