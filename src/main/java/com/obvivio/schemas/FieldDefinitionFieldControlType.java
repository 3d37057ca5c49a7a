/*
 * Enumeration-style class with a single registered value, ControlList, kept as a singleton in a
 * static map. fromValue and fromString return it for its exact string, equals and hashCode compare
 * only the string, and readResolve maps a deserialized copy back to the shared instance.
 */
package com.obvivio.schemas;

public class FieldDefinitionFieldControlType implements java.io.Serializable
{
	/**
	 * Placed before the constant so it exists when the constructor registers ControlList; static
	 * initialization runs in textual order.
	 */
	private static final java.util.HashMap<String, FieldDefinitionFieldControlType> table = new java.util.HashMap<String, FieldDefinitionFieldControlType>();
	public static final String _ControlList = "ControlList";
	public static final FieldDefinitionFieldControlType ControlList = new FieldDefinitionFieldControlType(_ControlList);
	private final String value;

	private FieldDefinitionFieldControlType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static FieldDefinitionFieldControlType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof FieldDefinitionFieldControlType && value.equals(((FieldDefinitionFieldControlType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Only "ControlList" succeeds; any other string, including null or a different case, throws
	 * IllegalArgumentException.
	 */
	public static FieldDefinitionFieldControlType fromValue(String value)
	{
		FieldDefinitionFieldControlType v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
