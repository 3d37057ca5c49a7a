/*
 * Serializable holder for a file name, a file id and a downloadEmbedded flag, each stored as
 * given.
 */
package com.obvivio.schemas;

public class DownloadFile implements java.io.Serializable
{
	private String fileName;
	private String fileId;
	/**
	 * Boxed Boolean, so it can be null, and a reader must treat null apart from false.
	 */
	private Boolean downloadEmbedded;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public Boolean getDownloadEmbedded() { return downloadEmbedded; }
	public void setDownloadEmbedded(Boolean downloadEmbedded) { this.downloadEmbedded = downloadEmbedded; }
}
