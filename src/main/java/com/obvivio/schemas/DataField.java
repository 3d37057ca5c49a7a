/*
 * Names one data field; the name string is its only property.
 */
package com.obvivio.schemas;

public class DataField implements java.io.Serializable
{
	private String name;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
