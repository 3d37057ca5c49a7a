/*
 * Serializable bean describing a job's outcome: id, name, output file name and a Calendar
 * completion time. The Calendar is held by reference, so changing it after setCompletionTime also
 * changes what the getter returns.
 */
package com.obvivio.schemas;

public class JobNotice implements java.io.Serializable
{
	private java.util.Calendar completionTime;
	private String jobId;
	private String jobName;
	private String outputFileName;

	public java.util.Calendar getCompletionTime() { return completionTime; }
	public void setCompletionTime(java.util.Calendar completionTime) { this.completionTime = completionTime; }
	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public String getOutputFileName() { return outputFileName; }
	public void setOutputFileName(String outputFileName) { this.outputFileName = outputFileName; }
}
