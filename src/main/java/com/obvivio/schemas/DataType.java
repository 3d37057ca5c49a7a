/*
 * Defines the fixed set of ten data types as shared instances, each registered in a static map
 * under its string value when it is created. fromValue and fromString turn a wire string back into
 * the matching instance, and readResolve sends deserialized objects through the same lookup, so
 * each value has one object and equals agrees with ==.
 */
package com.obvivio.schemas;

public class DataType implements java.io.Serializable
{
	/**
	 * Declared before the constants, because each constructor call inserts into this map; if it
	 * were declared later, the map would still be null during those calls.
	 */
	private static final java.util.HashMap<String, DataType> table = new java.util.HashMap<String, DataType>();
	public static final String _Date = "Date";
	public static final String _Structure = "Structure";
	public static final String _Table = "Table";
	public static final String _String = "String";
	public static final String _Integer = "Integer";
	public static final String _Double = "Double";
	public static final String _Currency = "Currency";
	public static final String _DateOnly = "DateOnly";
	public static final String _TimeOnly = "TimeOnly";
	public static final String _Boolean = "Boolean";
	public static final DataType Date = new DataType(_Date);
	public static final DataType Structure = new DataType(_Structure);
	public static final DataType Table = new DataType(_Table);
	/**
	 * Inside this class, the names String, Integer, Double and Boolean in expressions refer to
	 * these constants, not the java.lang classes, so code added here that calls String.valueOf
	 * must write java.lang.String.
	 */
	public static final DataType String = new DataType(_String);
	public static final DataType Integer = new DataType(_Integer);
	public static final DataType Double = new DataType(_Double);
	public static final DataType Currency = new DataType(_Currency);
	public static final DataType DateOnly = new DataType(_DateOnly);
	public static final DataType TimeOnly = new DataType(_TimeOnly);
	public static final DataType Boolean = new DataType(_Boolean);
	private final String value;

	private DataType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static DataType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof DataType && value.equals(((DataType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * The lookup is exact and case-sensitive: "DateOnly" gives DataType.DateOnly, while
	 * "dateonly", an unlisted name or null throws IllegalArgumentException.
	 */
	public static DataType fromValue(String value)
	{
		DataType v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
