/*
 * Result of cancelReport, with the status kept as a free-form string rather than an enumeration.
 */
package com.obvivio.schemas;

public class CancelReportResponse implements java.io.Serializable
{
	private String status;

	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
}
