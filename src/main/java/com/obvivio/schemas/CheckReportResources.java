/*
 * Request for checkReportResources, naming the report file and its file type as plain strings.
 */
package com.obvivio.schemas;

public class CheckReportResources implements java.io.Serializable
{
	private String fileName;
	private String fileType;

	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
}
