/*
 * Serializable holder for a String array of literals, a DataField and a single literal. Nothing
 * enforces that only one of them is set, and the array is kept by reference.
 */
package com.obvivio.schemas;

public class FilterOperand implements java.io.Serializable
{
	private String[] anyOfLiteral;
	private DataField dataField;
	private String literal;

	public String[] getAnyOfLiteral() { return anyOfLiteral; }
	public void setAnyOfLiteral(String[] anyOfLiteral) { this.anyOfLiteral = anyOfLiteral; }
	public DataField getDataField() { return dataField; }
	public void setDataField(DataField dataField) { this.dataField = dataField; }
	public String getLiteral() { return literal; }
	public void setLiteral(String literal) { this.literal = literal; }
}
