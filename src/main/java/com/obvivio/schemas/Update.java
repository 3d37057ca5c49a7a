/*
 * Pairs an optional content update with an optional data update; both start null, and neither
 * setter checks the other.
 */
package com.obvivio.schemas;

public class Update implements java.io.Serializable
{
	private UpdateContent updateContent;
	private UpdateData updateData;

	public UpdateContent getUpdateContent() { return updateContent; }
	public void setUpdateContent(UpdateContent updateContent) { this.updateContent = updateContent; }
	public UpdateData getUpdateData() { return updateData; }
	public void setUpdateData(UpdateData updateData) { this.updateData = updateData; }
}
