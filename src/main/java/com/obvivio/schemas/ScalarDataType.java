/*
 * Defines two shared instances keyed by the strings "Date" and "String", registered in a static
 * map by the private constructor; fromValue and fromString look strings up, and readResolve
 * returns the registered instance after deserialization.
 */
package com.obvivio.schemas;

public class ScalarDataType implements java.io.Serializable
{
	private static final java.util.HashMap<java.lang.String, ScalarDataType> table = new java.util.HashMap<java.lang.String, ScalarDataType>();
	public static final java.lang.String _Date = "Date";
	public static final java.lang.String _String = "String";
	/**
	 * The constant named String obscures java.lang.String in expressions within this class, hence
	 * the fully qualified type names throughout.
	 */
	public static final ScalarDataType Date = new ScalarDataType(_Date);
	public static final ScalarDataType String = new ScalarDataType(_String);
	private final java.lang.String value;

	private ScalarDataType(java.lang.String value) { this.value = value; table.put(value, this); }
	public java.lang.String getValue() { return value; }
	public static ScalarDataType fromString(java.lang.String value) { return fromValue(value); }
	public java.lang.String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ScalarDataType && value.equals(((ScalarDataType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static ScalarDataType fromValue(java.lang.String value)
	{
		ScalarDataType v = table.get(value);
		// Exact match only: "date" or null throws IllegalArgumentException.
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
