/*
 * Wraps a ColumnDefinition array, each entry pairing a column name with a DataType; the array is
 * held as passed.
 */
package com.obvivio.schemas;

public class ArrayOfColumnDefinition implements java.io.Serializable
{
	private ColumnDefinition[] columnDefinition;

	public ColumnDefinition[] getColumnDefinition() { return columnDefinition; }
	public void setColumnDefinition(ColumnDefinition[] columnDefinition) { this.columnDefinition = columnDefinition; }
}
