/*
 * Wraps a JobNotice array; the reference is stored and returned unchanged.
 */
package com.obvivio.schemas;

public class ArrayOfJobNotice implements java.io.Serializable
{
	private JobNotice[] jobNotice;

	public JobNotice[] getJobNotice() { return jobNotice; }
	public void setJobNotice(JobNotice[] jobNotice) { this.jobNotice = jobNotice; }
}
