/*
 * Wraps a FieldDefinition array in one bean; the setter stores the caller's array without copying
 * it.
 */
package com.obvivio.schemas;

public class ArrayOfFieldDefinition implements java.io.Serializable
{
	private FieldDefinition[] fieldDefinition;

	public FieldDefinition[] getFieldDefinition() { return fieldDefinition; }
	public void setFieldDefinition(FieldDefinition[] fieldDefinition) { this.fieldDefinition = fieldDefinition; }
}
