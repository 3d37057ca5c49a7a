/*
 * Serializable bean holding a channel name, a job id and a result definition list. Each is read
 * and written through a plain getter and setter pair with no checks, and each stays null until
 * set.
 */
package com.obvivio.schemas;

public class GetNoticeJobDetails implements java.io.Serializable
{
	private String channelName;
	private String jobId;
	private ArrayOfString resultDef;

	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
}
