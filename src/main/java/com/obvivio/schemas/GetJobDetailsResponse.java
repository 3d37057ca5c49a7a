/*
 * Serializable aggregate of a job's details: input detail, job properties, a Query, report
 * parameter values, a JobSchedule, a status string and an Event to wait for. Each part is an
 * independent reference set through its own setter, so any may be null. Status is a plain string
 * here, not ExecuteReportStatus, so its values are not limited to a fixed set.
 */
package com.obvivio.schemas;

public class GetJobDetailsResponse implements java.io.Serializable
{
	private JobInputDetail inputDetail;
	private JobProperties jobAttributes;
	private Query query;
	private ArrayOfParameterValue reportParameters;
	private JobSchedule schedules;
	private String status;
	private Event waitForEvent;

	public JobInputDetail getInputDetail() { return inputDetail; }
	public void setInputDetail(JobInputDetail inputDetail) { this.inputDetail = inputDetail; }
	public JobProperties getJobAttributes() { return jobAttributes; }
	public void setJobAttributes(JobProperties jobAttributes) { this.jobAttributes = jobAttributes; }
	public Query getQuery() { return query; }
	public void setQuery(Query query) { this.query = query; }
	public ArrayOfParameterValue getReportParameters() { return reportParameters; }
	public void setReportParameters(ArrayOfParameterValue reportParameters) { this.reportParameters = reportParameters; }
	public JobSchedule getSchedules() { return schedules; }
	public void setSchedules(JobSchedule schedules) { this.schedules = schedules; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public Event getWaitForEvent() { return waitForEvent; }
	public void setWaitForEvent(Event waitForEvent) { this.waitForEvent = waitForEvent; }
}
