/*
 * Holds the content and target of a content update, together with an array of report ids and a
 * JSON string, all nullable.
 */
package com.obvivio.schemas;

public class UpdateContent implements java.io.Serializable
{
	private String content;
	/**
	 * The getter returns this array itself, so a caller that edits it changes this object.
	 */
	private ReportId[] initializationId;
	private String json;
	private String target;

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public ReportId[] getInitializationId() { return initializationId; }
	public void setInitializationId(ReportId[] initializationId) { this.initializationId = initializationId; }
	public String getJson() { return json; }
	public void setJson(String json) { this.json = json; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
}
