/*
 * Describes running a query as a job: a job id and name, a priority, an input file name with a
 * latest-version flag, the Query itself, a requested output file, a schedule, and notification
 * settings. The notify flag and the three recipient lists of users, groups and channels are
 * independent fields, so nothing here keeps them consistent.
 */
package com.obvivio.schemas;

public class SubmitQuery implements java.io.Serializable
{
	private String jobId;
	private String jobName;
	/**
	 * Kept as Integer, so it may be null; unboxing it into int without a check throws
	 * NullPointerException.
	 */
	private Integer priority;
	private String inputFileName;
	private Boolean runLatestVersion;
	/**
	 * Holds a reference to the caller's Query; changes made to that object after setQuery show
	 * through getQuery.
	 */
	private Query query;
	private NewFile requestedOutputFile;
	private JobSchedule schedules;
	/**
	 * A wrapper Boolean that may be null; it does not gate the recipient lists or
	 * notificationAttachment in this class, which are stored whatever its value.
	 */
	private Boolean notify;
	private ArrayOfString notifyUsersByName;
	private ArrayOfString notifyGroupsByName;
	private ArrayOfString notifyChannelsByName;
	private String notificationAttachment;

	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public String getInputFileName() { return inputFileName; }
	public void setInputFileName(String inputFileName) { this.inputFileName = inputFileName; }
	public Boolean getRunLatestVersion() { return runLatestVersion; }
	public void setRunLatestVersion(Boolean runLatestVersion) { this.runLatestVersion = runLatestVersion; }
	public Query getQuery() { return query; }
	public void setQuery(Query query) { this.query = query; }
	public NewFile getRequestedOutputFile() { return requestedOutputFile; }
	public void setRequestedOutputFile(NewFile requestedOutputFile) { this.requestedOutputFile = requestedOutputFile; }
	public JobSchedule getSchedules() { return schedules; }
	public void setSchedules(JobSchedule schedules) { this.schedules = schedules; }
	public Boolean getNotify() { return notify; }
	public void setNotify(Boolean notify) { this.notify = notify; }
	public ArrayOfString getNotifyUsersByName() { return notifyUsersByName; }
	public void setNotifyUsersByName(ArrayOfString notifyUsersByName) { this.notifyUsersByName = notifyUsersByName; }
	public ArrayOfString getNotifyGroupsByName() { return notifyGroupsByName; }
	public void setNotifyGroupsByName(ArrayOfString notifyGroupsByName) { this.notifyGroupsByName = notifyGroupsByName; }
	public ArrayOfString getNotifyChannelsByName() { return notifyChannelsByName; }
	public void setNotifyChannelsByName(ArrayOfString notifyChannelsByName) { this.notifyChannelsByName = notifyChannelsByName; }
	public String getNotificationAttachment() { return notificationAttachment; }
	public void setNotificationAttachment(String notificationAttachment) { this.notificationAttachment = notificationAttachment; }
}
