/*
 * Request for cancelJob, naming the job only by its id string.
 */
package com.obvivio.schemas;

public class CancelJob implements java.io.Serializable
{
	private String jobId;

	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
}
