/*
 * Wraps a JobScheduleDetail array. The indexed getter and setter work only on the existing array
 * and cannot grow it: they throw NullPointerException when it is unset and
 * ArrayIndexOutOfBoundsException for a bad index.
 */
package com.obvivio.schemas;

public class ArrayOfJobScheduleDetail implements java.io.Serializable
{
	private JobScheduleDetail[] jobScheduleDetail;

	public JobScheduleDetail[] getJobScheduleDetail() { return jobScheduleDetail; }
	public JobScheduleDetail getJobScheduleDetail(int i) { return jobScheduleDetail[i]; }
	public void setJobScheduleDetail(JobScheduleDetail[] jobScheduleDetail) { this.jobScheduleDetail = jobScheduleDetail; }
	public void setJobScheduleDetail(int i, JobScheduleDetail value) { this.jobScheduleDetail[i] = value; }
}
