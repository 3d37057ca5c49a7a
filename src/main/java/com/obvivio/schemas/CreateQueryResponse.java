/*
 * Result of createQuery, returning a file id as a string.
 */
package com.obvivio.schemas;

public class CreateQueryResponse implements java.io.Serializable
{
	private String fileId;

	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
}
