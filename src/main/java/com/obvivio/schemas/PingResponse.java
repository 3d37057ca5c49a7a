/*
 * Holds a single reply string, null until setReply is called.
 */
package com.obvivio.schemas;

public class PingResponse implements java.io.Serializable
{
	private String reply;

	public String getReply() { return reply; }
	public void setReply(String reply) { this.reply = reply; }
}
