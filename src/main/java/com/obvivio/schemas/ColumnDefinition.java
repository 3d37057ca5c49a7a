/*
 * Describes one column by name and DataType. Because DataType's constructor is private, the type
 * is one of its fixed instances or null.
 */
package com.obvivio.schemas;

public class ColumnDefinition implements java.io.Serializable
{
	private DataType dataType;
	private String name;

	public DataType getDataType() { return dataType; }
	public void setDataType(DataType dataType) { this.dataType = dataType; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
