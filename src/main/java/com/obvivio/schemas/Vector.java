/*
 * Bean wrapping a string array, which is stored and returned without copying.
 */
package com.obvivio.schemas;

public class Vector implements java.io.Serializable
{
	private String[] value;

	public String[] getValue() { return value; }
	public void setValue(String[] value) { this.value = value; }
}
