/*
 * Wraps a NameValuePair array. The no-argument constructor leaves it null, and the other
 * constructor stores the given array without copying it.
 */
package com.obvivio.schemas;

public class ArrayOfNameValuePair implements java.io.Serializable
{
	private NameValuePair[] nameValuePair;

	public ArrayOfNameValuePair()
	{
	}

	public ArrayOfNameValuePair(NameValuePair[] nameValuePair)
	{
		this.nameValuePair = nameValuePair;
	}

	public NameValuePair[] getNameValuePair() { return nameValuePair; }
	public void setNameValuePair(NameValuePair[] nameValuePair) { this.nameValuePair = nameValuePair; }
}
