/*
 * Carries one attachment as an id, a content type string and raw bytes. The byte array is stored
 * and returned by reference, so changing it after the call to setContentData changes the
 * attachment.
 */
package com.obvivio.schemas;

public class Attachment implements java.io.Serializable
{
	private String contentId;
	private String contentType;
	private byte[] contentData;

	public String getContentId() { return contentId; }
	public void setContentId(String contentId) { this.contentId = contentId; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public byte[] getContentData() { return contentData; }
	public void setContentData(byte[] contentData) { this.contentData = contentData; }
}
