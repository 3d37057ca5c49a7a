/*
 * Holds one record as an array of FieldValue entries, null until set.
 */
package com.obvivio.schemas;

public class Record implements java.io.Serializable
{
	private FieldValue[] fieldValue;

	public FieldValue[] getFieldValue() { return fieldValue; }
	public void setFieldValue(FieldValue[] fieldValue) { this.fieldValue = fieldValue; }
}
