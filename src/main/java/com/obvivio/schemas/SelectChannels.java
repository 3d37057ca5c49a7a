/*
 * Holds a name and a subscribed user name as two independent strings, either of which may be left
 * null.
 */
package com.obvivio.schemas;

public class SelectChannels implements java.io.Serializable
{
	private String name;
	private String subscribedUserName;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSubscribedUserName() { return subscribedUserName; }
	public void setSubscribedUserName(String subscribedUserName) { this.subscribedUserName = subscribedUserName; }
}
