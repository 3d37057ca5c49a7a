/*
 * Result of cancelJob: a CancelJobStatus of Failed or Succeeded, held alongside an error
 * description string.
 */
package com.obvivio.schemas;

public class CancelJobResponse implements java.io.Serializable
{
	private String errorDescription;
	private CancelJobStatus status;

	public String getErrorDescription() { return errorDescription; }
	public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }
	public CancelJobStatus getStatus() { return status; }
	public void setStatus(CancelJobStatus status) { this.status = status; }
}
