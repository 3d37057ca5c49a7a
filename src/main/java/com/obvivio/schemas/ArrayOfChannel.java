/*
 * Wraps a Channel array. The indexed accessors use the held array directly and throw when it is
 * null or the index is out of range.
 */
package com.obvivio.schemas;

public class ArrayOfChannel implements java.io.Serializable
{
	private Channel[] channel;

	public Channel[] getChannel() { return channel; }
	public Channel getChannel(int i) { return channel[i]; }
	public void setChannel(Channel[] channel) { this.channel = channel; }
	public void setChannel(int i, Channel value) { this.channel[i] = value; }
}
