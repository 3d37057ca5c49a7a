/*
 * Holds job properties plus a primitive long total count that starts at 0 and is set apart from
 * the list.
 */
package com.obvivio.schemas;

public class SelectJobsResponse implements java.io.Serializable
{
	private ArrayOfJobProperties jobs;
	private long totalCount;

	public ArrayOfJobProperties getJobs() { return jobs; }
	public void setJobs(ArrayOfJobProperties jobs) { this.jobs = jobs; }
	public long getTotalCount() { return totalCount; }
	public void setTotalCount(long totalCount) { this.totalCount = totalCount; }
}
