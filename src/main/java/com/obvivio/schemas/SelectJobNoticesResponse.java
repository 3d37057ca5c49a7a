/*
 * Holds job notices with a primitive long total that defaults to 0 and can never be null, unlike a
 * Long total, which can.
 */
package com.obvivio.schemas;

public class SelectJobNoticesResponse implements java.io.Serializable
{
	private ArrayOfJobNotice jobNotices;
	private long totalCount;

	public ArrayOfJobNotice getJobNotices() { return jobNotices; }
	public void setJobNotices(ArrayOfJobNotice jobNotices) { this.jobNotices = jobNotices; }
	public long getTotalCount() { return totalCount; }
	public void setTotalCount(long totalCount) { this.totalCount = totalCount; }
}
