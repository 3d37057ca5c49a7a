/*
 * Serializable bean bundling a connection handle, information and locale strings, an Attachment of
 * page content, report and transient document strings, a timeout value, and an array of Update
 * entries. The array can be read or replaced whole, or one element at a time by index. The
 * whole-array getter returns the stored array itself, so changes made through it show in this
 * bean.
 */
package com.obvivio.schemas;

public class GetUpdatedObjectsResponse implements java.io.Serializable
{
	private String connectionHandle;
	private String information;
	private String locale;
	private Attachment pageContent;
	private String reportDocument;
	/**
	 * Kept as text, not a number; nothing here parses it, and it is returned exactly as it was
	 * passed to the setter.
	 */
	private String timeoutValue;
	private String transientDocument;
	private Update[] update;

	public String getConnectionHandle() { return connectionHandle; }
	public void setConnectionHandle(String connectionHandle) { this.connectionHandle = connectionHandle; }
	public String getInformation() { return information; }
	public void setInformation(String information) { this.information = information; }
	public String getLocale() { return locale; }
	public void setLocale(String locale) { this.locale = locale; }
	public Attachment getPageContent() { return pageContent; }
	public void setPageContent(Attachment pageContent) { this.pageContent = pageContent; }
	public String getReportDocument() { return reportDocument; }
	public void setReportDocument(String reportDocument) { this.reportDocument = reportDocument; }
	public String getTimeoutValue() { return timeoutValue; }
	public void setTimeoutValue(String timeoutValue) { this.timeoutValue = timeoutValue; }
	public String getTransientDocument() { return transientDocument; }
	public void setTransientDocument(String transientDocument) { this.transientDocument = transientDocument; }
	public Update[] getUpdate() { return update; }
	/**
	 * Fails with NullPointerException before setUpdate(Update[]) has run, and with
	 * ArrayIndexOutOfBoundsException for an index outside the array.
	 */
	public Update getUpdate(int i) { return update[i]; }
	public void setUpdate(Update[] update) { this.update = update; }
	public void setUpdate(int i, Update value) { this.update[i] = value; }
}
