/*
 * Reply carrying an ExecuteReportStatus and an error description string; both are nullable, and
 * nothing here ties the description to a particular status.
 */
package com.obvivio.schemas;

public class WaitForExecuteReportResponse implements java.io.Serializable
{
	private String errorDescription;
	private ExecuteReportStatus status;

	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
	public ExecuteReportStatus getStatus() { return status; }
	public void setStatus(ExecuteReportStatus status) { this.status = status; }
}
