/*
 * Serializable holder naming a file by id, by name or both; nothing checks that either is set or
 * that they agree.
 */
package com.obvivio.schemas;

public class GetFileACL implements java.io.Serializable
{
	private String fileId;
	private String fileName;

	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
}
