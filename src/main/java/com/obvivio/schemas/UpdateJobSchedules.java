/*
 * Request pairing new job properties with a schedule search; both are plain nullable references
 * with no checks.
 */
package com.obvivio.schemas;

public class UpdateJobSchedules implements java.io.Serializable
{
	private JobProperties attributes;
	private JobScheduleSearch search;

	public JobProperties getAttributes() { return attributes; }
	public void setAttributes(JobProperties attributes) { this.attributes = attributes; }
	public JobScheduleSearch getSearch() { return search; }
	public void setSearch(JobScheduleSearch search) { this.search = search; }
}
