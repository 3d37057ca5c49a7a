/*
 * Wraps an array of file operations, filled through either constructor or the setter.
 */
package com.obvivio.schemas;

public class UpdateFileOperationGroup implements java.io.Serializable
{
	private UpdateFileOperation[] updateFileOperation;

	public UpdateFileOperationGroup()
	{
	}

	public UpdateFileOperationGroup(UpdateFileOperation[] updateFileOperation)
	{
		// Stores the caller's array itself, without copying, so later edits to that array affect
		// this group.
		this.updateFileOperation = updateFileOperation;
	}

	public UpdateFileOperation[] getUpdateFileOperation() { return updateFileOperation; }
	public void setUpdateFileOperation(UpdateFileOperation[] updateFileOperation) { this.updateFileOperation = updateFileOperation; }
}
