/*
 * Serializable holder naming a file by id and/or name plus an ArrayOfString resultDef list; the
 * fields are independent and unchecked, each null until set.
 */
package com.obvivio.schemas;

public class GetFileDetails implements java.io.Serializable
{
	private String fileId;
	private String fileName;
	private ArrayOfString resultDef;

	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
}
