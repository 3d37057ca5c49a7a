/*
 * Wraps a JobProperties array in one bean; the reference is stored and returned unchanged.
 */
package com.obvivio.schemas;

public class ArrayOfJobProperties implements java.io.Serializable
{
	private JobProperties[] jobProperties;

	public JobProperties[] getJobProperties() { return jobProperties; }
	public void setJobProperties(JobProperties[] jobProperties) { this.jobProperties = jobProperties; }
}
