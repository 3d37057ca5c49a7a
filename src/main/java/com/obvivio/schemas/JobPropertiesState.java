/*
 * Type-safe string enumeration of eight job states, built on a private constructor and a static
 * lookup table. Each constant registers itself in the table as it is constructed. fromValue and
 * fromString look text up there, and readResolve reuses that lookup so deserialization yields the
 * shared constant. Equality and hashing compare the wrapped string.
 */
package com.obvivio.schemas;

public class JobPropertiesState implements java.io.Serializable
{
	/**
	 * Declared before the constants so it is initialized first; each constructor puts into it, and
	 * would throw NullPointerException if the map were still null.
	 */
	private static final java.util.HashMap<String, JobPropertiesState> table = new java.util.HashMap<String, JobPropertiesState>();
	public static final String _Cancelled = "Cancelled";
	public static final String _Expired = "Expired";
	public static final String _Failed = "Failed";
	public static final String _Pending = "Pending";
	public static final String _Running = "Running";
	public static final String _Scheduled = "Scheduled";
	public static final String _Succeeded = "Succeeded";
	public static final String _Waiting = "Waiting";
	public static final JobPropertiesState Cancelled = new JobPropertiesState(_Cancelled);
	public static final JobPropertiesState Expired = new JobPropertiesState(_Expired);
	public static final JobPropertiesState Failed = new JobPropertiesState(_Failed);
	public static final JobPropertiesState Pending = new JobPropertiesState(_Pending);
	public static final JobPropertiesState Running = new JobPropertiesState(_Running);
	public static final JobPropertiesState Scheduled = new JobPropertiesState(_Scheduled);
	public static final JobPropertiesState Succeeded = new JobPropertiesState(_Succeeded);
	public static final JobPropertiesState Waiting = new JobPropertiesState(_Waiting);
	private final String value;

	private JobPropertiesState(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static JobPropertiesState fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof JobPropertiesState && value.equals(((JobPropertiesState) obj).value); }
	/**
	 * Returns the registered constant for the deserialized text, so == comparisons keep working
	 * after serialization.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static JobPropertiesState fromValue(String value)
	{
		JobPropertiesState v = table.get(value);
		// Lookup is exact and case-sensitive: "Running" gives Running, while "running", an unknown
		// name or null misses here and throws an exception carrying the input.
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
