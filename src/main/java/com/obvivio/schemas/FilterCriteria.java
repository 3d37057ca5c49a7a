/*
 * Serializable triple of name, operation and value strings; the operation is free text, not
 * limited to a fixed set by this class.
 */
package com.obvivio.schemas;

public class FilterCriteria implements java.io.Serializable
{
	private String name;
	private String operation;
	private String value;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getOperation() { return operation; }
	public void setOperation(String operation) { this.operation = operation; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
