/*
 * Serializable holder of six strings: status, object id, connection handle, output file type,
 * executable file id and error description. Status is a plain string here, unlike
 * ExecuteReportResponse, which uses ExecuteReportStatus, so its values are not limited to a fixed
 * set. All fields start null and are filled through setters.
 */
package com.obvivio.schemas;

public class ExecuteQueryResponse implements java.io.Serializable
{
	private String status;
	private String objectId;
	private String connectionHandle;
	private String outputFileType;
	private String executableFileId;
	private String errorDescription;

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public String getConnectionHandle() { return connectionHandle; }
	public void setConnectionHandle(String connectionHandle) { this.connectionHandle = connectionHandle; }
	public String getOutputFileType() { return outputFileType; }
	public void setOutputFileType(String outputFileType) { this.outputFileType = outputFileType; }
	public String getExecutableFileId() { return executableFileId; }
	public void setExecutableFileId(String executableFileId) { this.executableFileId = executableFileId; }
	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
}
