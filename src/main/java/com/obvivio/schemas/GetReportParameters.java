/*
 * Serializable bean holding a report file id and a report file name; neither is required or
 * checked, and both may be set together.
 */
package com.obvivio.schemas;

public class GetReportParameters implements java.io.Serializable
{
	private String reportFileId;
	private String reportFileName;

	public String getReportFileId() { return reportFileId; }
	public void setReportFileId(String reportFileId) { this.reportFileId = reportFileId; }
	public String getReportFileName() { return reportFileName; }
	public void setReportFileName(String reportFileName) { this.reportFileName = reportFileName; }
}
