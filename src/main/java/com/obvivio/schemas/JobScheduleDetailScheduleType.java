/*
 * Type-safe string enumeration of four schedule types; each constant registers itself in a static
 * table when the class initializes. fromValue and fromString map text to the shared constant,
 * readResolve does the same after deserialization, and equality follows the wrapped string.
 */
package com.obvivio.schemas;

public class JobScheduleDetailScheduleType implements java.io.Serializable
{
	/**
	 * Must stay above the constants, because static fields initialize in order and each
	 * constructor writes into this map.
	 */
	private static final java.util.HashMap<String, JobScheduleDetailScheduleType> table = new java.util.HashMap<String, JobScheduleDetailScheduleType>();
	public static final String _AbsoluteDate = "AbsoluteDate";
	public static final String _Daily = "Daily";
	public static final String _Monthly = "Monthly";
	public static final String _Weekly = "Weekly";
	public static final JobScheduleDetailScheduleType AbsoluteDate = new JobScheduleDetailScheduleType(_AbsoluteDate);
	public static final JobScheduleDetailScheduleType Daily = new JobScheduleDetailScheduleType(_Daily);
	public static final JobScheduleDetailScheduleType Monthly = new JobScheduleDetailScheduleType(_Monthly);
	public static final JobScheduleDetailScheduleType Weekly = new JobScheduleDetailScheduleType(_Weekly);
	private final String value;

	private JobScheduleDetailScheduleType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static JobScheduleDetailScheduleType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof JobScheduleDetailScheduleType && value.equals(((JobScheduleDetailScheduleType) obj).value); }
	/**
	 * Hands back the registered instance so a deserialized copy is identical to its constant.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static JobScheduleDetailScheduleType fromValue(String value)
	{
		// Exact-match lookup: "Weekly" returns Weekly, whereas "WEEKLY" or null misses and throws
		// IllegalArgumentException.
		JobScheduleDetailScheduleType v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
