/*
 * Request holding the Channel to create, which is null until it is set.
 */
package com.obvivio.schemas;

public class CreateChannel implements java.io.Serializable
{
	private Channel channel;

	public Channel getChannel() { return channel; }
	public void setChannel(Channel channel) { this.channel = channel; }
}
