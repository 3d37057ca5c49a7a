/*
 * Enumeration-style class of three status strings, each a singleton registered in a static map at
 * class initialization. fromValue and fromString map a string back to that instance, equals and
 * hashCode use only the string, and readResolve returns the registered instance after
 * deserialization so identity comparison keeps working.
 */
package com.obvivio.schemas;

public class ExecuteReportStatus implements java.io.Serializable
{
	/**
	 * Must stay above the constants: statics initialize top to bottom, and the constructor writes
	 * into this map, which would still be null if it were declared later.
	 */
	private static final java.util.HashMap<String, ExecuteReportStatus> table = new java.util.HashMap<String, ExecuteReportStatus>();
	public static final String _Done = "Done";
	public static final String _Failed = "Failed";
	public static final String _Pending = "Pending";
	public static final ExecuteReportStatus Done = new ExecuteReportStatus(_Done);
	public static final ExecuteReportStatus Failed = new ExecuteReportStatus(_Failed);
	public static final ExecuteReportStatus Pending = new ExecuteReportStatus(_Pending);
	private final String value;

	private ExecuteReportStatus(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static ExecuteReportStatus fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ExecuteReportStatus && value.equals(((ExecuteReportStatus) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Case-sensitive map lookup: "Pending" returns Pending, while "pending", null or any string
	 * not registered throws IllegalArgumentException carrying that string.
	 */
	public static ExecuteReportStatus fromValue(String value)
	{
		ExecuteReportStatus v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
