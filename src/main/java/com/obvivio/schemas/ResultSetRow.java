/*
 * Holds one row's column values as a plain string array, null until set.
 */
package com.obvivio.schemas;

public class ResultSetRow implements java.io.Serializable
{
	private String[] columnValue;

	public String[] getColumnValue() { return columnValue; }
	public void setColumnValue(String[] columnValue) { this.columnValue = columnValue; }
}
