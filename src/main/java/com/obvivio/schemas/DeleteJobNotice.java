/*
 * Serializable holder pairing a channel name string with an ArrayOfString id list. The two are
 * independent, unvalidated and null until set.
 */
package com.obvivio.schemas;

public class DeleteJobNotice implements java.io.Serializable
{
	private String channelName;
	private ArrayOfString idList;

	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public ArrayOfString getIdList() { return idList; }
	public void setIdList(ArrayOfString idList) { this.idList = idList; }
}
