/*
 * Defines eight shared instances, one per string such as "Decimal" or "Time", registered in a
 * static map by the private constructor; fromValue and fromString look a string up there, and
 * readResolve returns the registered instance after deserialization.
 */
package com.obvivio.schemas;

public class ResultSetDataType implements java.io.Serializable
{
	/**
	 * Declared ahead of the constants because static fields initialize in textual order; moved
	 * below them, the map would be null when the constructor calls put.
	 */
	private static final java.util.HashMap<java.lang.String, ResultSetDataType> table = new java.util.HashMap<java.lang.String, ResultSetDataType>();
	public static final java.lang.String _Boolean = "Boolean";
	public static final java.lang.String _Date = "Date";
	public static final java.lang.String _Datetime = "Datetime";
	public static final java.lang.String _Decimal = "Decimal";
	public static final java.lang.String _Float = "Float";
	public static final java.lang.String _Integer = "Integer";
	public static final java.lang.String _String = "String";
	public static final java.lang.String _Time = "Time";
	/**
	 * Because constants here are named Boolean, Integer and String, an expression such as
	 * String.valueOf inside this class would resolve to the constant rather than the type; writing
	 * java.lang.String in full avoids that.
	 */
	public static final ResultSetDataType Boolean = new ResultSetDataType(_Boolean);
	public static final ResultSetDataType Date = new ResultSetDataType(_Date);
	public static final ResultSetDataType Datetime = new ResultSetDataType(_Datetime);
	public static final ResultSetDataType Decimal = new ResultSetDataType(_Decimal);
	public static final ResultSetDataType Float = new ResultSetDataType(_Float);
	public static final ResultSetDataType Integer = new ResultSetDataType(_Integer);
	public static final ResultSetDataType String = new ResultSetDataType(_String);
	public static final ResultSetDataType Time = new ResultSetDataType(_Time);
	private final java.lang.String value;

	private ResultSetDataType(java.lang.String value) { this.value = value; table.put(value, this); }
	public java.lang.String getValue() { return value; }
	public static ResultSetDataType fromString(java.lang.String value) { return fromValue(value); }
	public java.lang.String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ResultSetDataType && value.equals(((ResultSetDataType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static ResultSetDataType fromValue(java.lang.String value)
	{
		ResultSetDataType v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
