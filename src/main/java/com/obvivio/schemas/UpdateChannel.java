/*
 * Names the channel to change and carries its new attributes as a Channel bean; both fields may be
 * null.
 */
package com.obvivio.schemas;

public class UpdateChannel implements java.io.Serializable
{
	private String name;
	private Channel attributes;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Channel getAttributes() { return attributes; }
	public void setAttributes(Channel attributes) { this.attributes = attributes; }
}
