/*
 * Serializable bean pairing a job name with a list of job status strings; the statuses are plain
 * text, not JobPropertiesState constants.
 */
package com.obvivio.schemas;

public class JobEvent implements java.io.Serializable
{
	private String jobName;
	private ArrayOfString jobStatus;

	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public ArrayOfString getJobStatus() { return jobStatus; }
	public void setJobStatus(ArrayOfString jobStatus) { this.jobStatus = jobStatus; }
}
