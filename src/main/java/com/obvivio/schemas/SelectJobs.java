/*
 * Holds a job name match string and a list of state strings; neither is parsed or validated here.
 */
package com.obvivio.schemas;

public class SelectJobs implements java.io.Serializable
{
	private String jobNameMatch;
	private ArrayOfString stateList;

	public String getJobNameMatch() { return jobNameMatch; }
	public void setJobNameMatch(String jobNameMatch) { this.jobNameMatch = jobNameMatch; }
	public ArrayOfString getStateList() { return stateList; }
	public void setStateList(ArrayOfString stateList) { this.stateList = stateList; }
}
