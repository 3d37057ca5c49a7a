/*
 * Serializable bean describing one schedule: a type from JobScheduleDetailScheduleType, separate
 * slots for AbsoluteDate, Daily, Monthly and Weekly settings, and start and end dates kept as
 * strings. Nothing here ties scheduleType to the matching slot, so several slots can be filled at
 * once, or the chosen one left null. The start and end dates are not parsed or compared.
 */
package com.obvivio.schemas;

public class JobScheduleDetail implements java.io.Serializable
{
	private AbsoluteDate absoluteDate;
	private Daily daily;
	private Monthly monthly;
	private String scheduleEndDate;
	private String scheduleStartDate;
	private JobScheduleDetailScheduleType scheduleType;
	private Weekly weekly;

	public AbsoluteDate getAbsoluteDate() { return absoluteDate; }
	public void setAbsoluteDate(AbsoluteDate absoluteDate) { this.absoluteDate = absoluteDate; }
	public Daily getDaily() { return daily; }
	public void setDaily(Daily daily) { this.daily = daily; }
	public Monthly getMonthly() { return monthly; }
	public void setMonthly(Monthly monthly) { this.monthly = monthly; }
	public String getScheduleEndDate() { return scheduleEndDate; }
	public void setScheduleEndDate(String scheduleEndDate) { this.scheduleEndDate = scheduleEndDate; }
	public String getScheduleStartDate() { return scheduleStartDate; }
	public void setScheduleStartDate(String scheduleStartDate) { this.scheduleStartDate = scheduleStartDate; }
	public JobScheduleDetailScheduleType getScheduleType() { return scheduleType; }
	public void setScheduleType(JobScheduleDetailScheduleType scheduleType) { this.scheduleType = scheduleType; }
	public Weekly getWeekly() { return weekly; }
	public void setWeekly(Weekly weekly) { this.weekly = weekly; }
}
