/*
 * Serializable holder that pairs a File object with an Attachment object; both are stored and
 * returned by reference.
 */
package com.obvivio.schemas;

public class DownloadFileResponse implements java.io.Serializable
{
	private File file;
	private Attachment content;

	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
	public Attachment getContent() { return content; }
	public void setContent(Attachment content) { this.content = content; }
}
