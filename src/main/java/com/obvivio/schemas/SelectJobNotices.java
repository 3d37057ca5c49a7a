/*
 * Holds a channel name and a job name match string; both are stored as given, with no pattern
 * parsing here.
 */
package com.obvivio.schemas;

public class SelectJobNotices implements java.io.Serializable
{
	private String channelName;
	private String jobNameMatch;

	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public String getJobNameMatch() { return jobNameMatch; }
	public void setJobNameMatch(String jobNameMatch) { this.jobNameMatch = jobNameMatch; }
}
