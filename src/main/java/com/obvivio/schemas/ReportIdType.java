/*
 * Defines exactly two shared instances keyed by string: the private constructor puts each into a
 * static map, which must be declared first so it exists when the constants are built. fromValue
 * and fromString look strings up, and readResolve returns the registered instance after
 * deserialization so == comparisons hold.
 */
package com.obvivio.schemas;

public class ReportIdType implements java.io.Serializable
{
	private static final java.util.HashMap<String, ReportIdType> table = new java.util.HashMap<String, ReportIdType>();
	public static final String _Mobile = "Mobile";
	public static final String _Selector = "Selector";
	public static final ReportIdType Mobile = new ReportIdType(_Mobile);
	public static final ReportIdType Selector = new ReportIdType(_Selector);
	private final String value;

	private ReportIdType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static ReportIdType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ReportIdType && value.equals(((ReportIdType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static ReportIdType fromValue(String value)
	{
		ReportIdType v = table.get(value);
		// Lookup is exact, so "mobile" or null throws IllegalArgumentException carrying the input.
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
