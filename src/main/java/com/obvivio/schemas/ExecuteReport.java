/*
 * Serializable holder for an input file id and name, a job name, an output format string, an
 * ArrayOfParameterValue, a NewFile for the requested output, two flags and a wait time. Every
 * field is a reference type, so each may be null when unset, and none gets a default here.
 */
package com.obvivio.schemas;

public class ExecuteReport implements java.io.Serializable
{
	private String inputFileId;
	private String inputFileName;
	private String jobName;
	private String outputFormat;
	private ArrayOfParameterValue parameterValues;
	private Boolean progressiveViewing;
	private NewFile requestedOutputFile;
	private Boolean saveOutputFile;
	/**
	 * Boxed Integer: null is distinct from 0, and no range is checked, so zero or negative values
	 * are stored unchanged.
	 */
	private Integer waitTime;

	public String getInputFileId() { return inputFileId; }
	public void setInputFileId(String inputFileId) { this.inputFileId = inputFileId; }
	public String getInputFileName() { return inputFileName; }
	public void setInputFileName(String inputFileName) { this.inputFileName = inputFileName; }
	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public String getOutputFormat() { return outputFormat; }
	public void setOutputFormat(String outputFormat) { this.outputFormat = outputFormat; }
	public ArrayOfParameterValue getParameterValues() { return parameterValues; }
	public void setParameterValues(ArrayOfParameterValue parameterValues) { this.parameterValues = parameterValues; }
	public Boolean getProgressiveViewing() { return progressiveViewing; }
	public void setProgressiveViewing(Boolean progressiveViewing) { this.progressiveViewing = progressiveViewing; }
	public NewFile getRequestedOutputFile() { return requestedOutputFile; }
	public void setRequestedOutputFile(NewFile requestedOutputFile) { this.requestedOutputFile = requestedOutputFile; }
	public Boolean getSaveOutputFile() { return saveOutputFile; }
	public void setSaveOutputFile(Boolean saveOutputFile) { this.saveOutputFile = saveOutputFile; }
	public Integer getWaitTime() { return waitTime; }
	public void setWaitTime(Integer waitTime) { this.waitTime = waitTime; }
}
