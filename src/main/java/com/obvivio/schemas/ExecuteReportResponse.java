/*
 * Serializable holder for a connection handle, error description, object id and output file type,
 * plus a status. Because the status is the enumeration-style ExecuteReportStatus, it holds Done,
 * Failed, Pending or null rather than free text.
 */
package com.obvivio.schemas;

public class ExecuteReportResponse implements java.io.Serializable
{
	private String connectionHandle;
	private String errorDescription;
	private String objectId;
	private String outputFileType;
	private ExecuteReportStatus status;

	public String getConnectionHandle() { return connectionHandle; }
	public void setConnectionHandle(String connectionHandle) { this.connectionHandle = connectionHandle; }
	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getOutputFileType() { return outputFileType; }
	public void setOutputFileType(String outputFileType) { this.outputFileType = outputFileType; }
	public ExecuteReportStatus getStatus() { return status; }
	public void setStatus(ExecuteReportStatus status) { this.status = status; }
}
