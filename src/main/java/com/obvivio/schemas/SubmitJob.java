/*
 * Describes a job submission: an input file by id and by name, a job name, an output format,
 * parameter values, a requested output file, a schedule, and channels and users to notify by name.
 * Every field is an independent nullable reference, and the class neither requires any of them nor
 * checks them against each other.
 */
package com.obvivio.schemas;

public class SubmitJob implements java.io.Serializable
{
	/**
	 * Id and name for the input file are stored separately; nothing here requires one or both, or
	 * checks that they refer to the same file.
	 */
	private String inputFileId;
	private String inputFileName;
	private String jobName;
	private ArrayOfString notifyChannelsByName;
	private ArrayOfString notifyUsersByName;
	private String outputFormat;
	private ArrayOfParameterValue parameterValues;
	private NewFile requestedOutputFile;
	private JobSchedule schedules;

	public String getInputFileId() { return inputFileId; }
	public void setInputFileId(String inputFileId) { this.inputFileId = inputFileId; }
	public String getInputFileName() { return inputFileName; }
	public void setInputFileName(String inputFileName) { this.inputFileName = inputFileName; }
	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public ArrayOfString getNotifyChannelsByName() { return notifyChannelsByName; }
	public void setNotifyChannelsByName(ArrayOfString notifyChannelsByName) { this.notifyChannelsByName = notifyChannelsByName; }
	public ArrayOfString getNotifyUsersByName() { return notifyUsersByName; }
	public void setNotifyUsersByName(ArrayOfString notifyUsersByName) { this.notifyUsersByName = notifyUsersByName; }
	public String getOutputFormat() { return outputFormat; }
	public void setOutputFormat(String outputFormat) { this.outputFormat = outputFormat; }
	public ArrayOfParameterValue getParameterValues() { return parameterValues; }
	public void setParameterValues(ArrayOfParameterValue parameterValues) { this.parameterValues = parameterValues; }
	public NewFile getRequestedOutputFile() { return requestedOutputFile; }
	public void setRequestedOutputFile(NewFile requestedOutputFile) { this.requestedOutputFile = requestedOutputFile; }
	public JobSchedule getSchedules() { return schedules; }
	public void setSchedules(JobSchedule schedules) { this.schedules = schedules; }
}
