/*
 * Holds only a job name match string, stored as given and null until set.
 */
package com.obvivio.schemas;

public class SelectJobSchedules implements java.io.Serializable
{
	private String jobNameMatch;

	public String getJobNameMatch() { return jobNameMatch; }
	public void setJobNameMatch(String jobNameMatch) { this.jobNameMatch = jobNameMatch; }
}
