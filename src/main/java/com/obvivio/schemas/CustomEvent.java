/*
 * Carries a single event parameter string and no other data.
 */
package com.obvivio.schemas;

public class CustomEvent implements java.io.Serializable
{
	private String eventParameter;

	public String getEventParameter() { return eventParameter; }
	public void setEventParameter(String eventParameter) { this.eventParameter = eventParameter; }
}
