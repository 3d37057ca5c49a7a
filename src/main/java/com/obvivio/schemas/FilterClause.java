/*
 * Serializable clause of a BoundDataColumn, an operator string and a String array of operands. The
 * operator is free text and the operand count is not checked against it; the array is stored and
 * returned by reference, so later changes to it show through.
 */
package com.obvivio.schemas;

public class FilterClause implements java.io.Serializable
{
	private BoundDataColumn columnName;
	private String filterOp;
	private String[] operand;

	public BoundDataColumn getColumnName() { return columnName; }
	public void setColumnName(BoundDataColumn columnName) { this.columnName = columnName; }
	public String getFilterOp() { return filterOp; }
	public void setFilterOp(String filterOp) { this.filterOp = filterOp; }
	public String[] getOperand() { return operand; }
	public void setOperand(String[] operand) { this.operand = operand; }
}
