/*
 * Serializable bean collecting ten properties of a job: input file name, job name, parameter file
 * id, requested and actual output file names, state, completion and submission times, job id and
 * owner. The requested and actual output names are separate fields, and nothing here keeps them in
 * step. Both times are Calendar objects held by reference, so a caller that changes one after
 * setting it also changes what the getter returns.
 */
package com.obvivio.schemas;

public class JobProperties implements java.io.Serializable
{
	private String inputFileName;
	private String jobName;
	private String parameterFileId;
	private String requestedOutputFileName;
	/**
	 * Typed as JobPropertiesState, so it holds only one of that class's eight constants or null.
	 */
	private JobPropertiesState state;
	private String actualOutputFileName;
	private java.util.Calendar completionTime;
	private String jobId;
	private String owner;
	private java.util.Calendar submissionTime;

	public String getInputFileName() { return inputFileName; }
	public void setInputFileName(String inputFileName) { this.inputFileName = inputFileName; }
	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public String getParameterFileId() { return parameterFileId; }
	public void setParameterFileId(String parameterFileId) { this.parameterFileId = parameterFileId; }
	public String getRequestedOutputFileName() { return requestedOutputFileName; }
	public void setRequestedOutputFileName(String requestedOutputFileName) { this.requestedOutputFileName = requestedOutputFileName; }
	public JobPropertiesState getState() { return state; }
	public void setState(JobPropertiesState state) { this.state = state; }
	public String getActualOutputFileName() { return actualOutputFileName; }
	public void setActualOutputFileName(String actualOutputFileName) { this.actualOutputFileName = actualOutputFileName; }
	public java.util.Calendar getCompletionTime() { return completionTime; }
	public void setCompletionTime(java.util.Calendar completionTime) { this.completionTime = completionTime; }
	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public java.util.Calendar getSubmissionTime() { return submissionTime; }
	public void setSubmissionTime(java.util.Calendar submissionTime) { this.submissionTime = submissionTime; }
}
