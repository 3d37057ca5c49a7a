/*
 * Wraps a String array. The empty constructor leaves it null, and the indexed accessors throw
 * until an array of sufficient length has been set.
 */
package com.obvivio.schemas;

public class ArrayOfString implements java.io.Serializable
{
	private String[] string;

	public ArrayOfString()
	{
	}

	public ArrayOfString(String[] string)
	{
		this.string = string;
	}

	public String[] getString() { return string; }
	public String getString(int i) { return string[i]; }
	public void setString(String[] string) { this.string = string; }
	public void setString(int i, String value) { this.string[i] = value; }
}
