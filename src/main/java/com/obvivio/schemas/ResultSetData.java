/*
 * Holds column names, an array of rows and a separate int row count that defaults to 0 and is
 * never derived from the row array, so the two can disagree.
 */
package com.obvivio.schemas;

public class ResultSetData implements java.io.Serializable
{
	private ArrayOfString columnNames;
	private ResultSetRow[] row;
	private int rowCount;

	public ArrayOfString getColumnNames() { return columnNames; }
	public void setColumnNames(ArrayOfString columnNames) { this.columnNames = columnNames; }
	public ResultSetRow[] getRow() { return row; }
	public void setRow(ResultSetRow[] row) { this.row = row; }
	public int getRowCount() { return rowCount; }
	public void setRowCount(int rowCount) { this.rowCount = rowCount; }
}
