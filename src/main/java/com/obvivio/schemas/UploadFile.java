/*
 * Upload request: the content as an Attachment plus a NewFile bean for the file to create.
 */
package com.obvivio.schemas;

public class UploadFile implements java.io.Serializable
{
	private Attachment content;
	private NewFile newFile;

	public Attachment getContent() { return content; }
	public void setContent(Attachment content) { this.content = content; }
	public NewFile getNewFile() { return newFile; }
	public void setNewFile(NewFile newFile) { this.newFile = newFile; }
}
