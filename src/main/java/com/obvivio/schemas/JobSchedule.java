/*
 * Serializable bean holding a list of schedule details alongside a time zone name kept as a plain
 * string.
 */
package com.obvivio.schemas;

public class JobSchedule implements java.io.Serializable
{
	private ArrayOfJobScheduleDetail scheduleDetails;
	private String timeZoneName;

	public ArrayOfJobScheduleDetail getScheduleDetails() { return scheduleDetails; }
	public void setScheduleDetails(ArrayOfJobScheduleDetail scheduleDetails) { this.scheduleDetails = scheduleDetails; }
	public String getTimeZoneName() { return timeZoneName; }
	public void setTimeZoneName(String timeZoneName) { this.timeZoneName = timeZoneName; }
}
