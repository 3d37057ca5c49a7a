/*
 * Type-safe string enumeration with a single constant, ParameterFileId, registered in a static
 * table when the class initializes. fromValue and fromString accept only that exact text and throw
 * IllegalArgumentException for anything else.
 */
package com.obvivio.schemas;

public class JobScheduleField implements java.io.Serializable
{
	/**
	 * Placed before the constant so the map exists when the constructor runs.
	 */
	private static final java.util.HashMap<String, JobScheduleField> table = new java.util.HashMap<String, JobScheduleField>();
	public static final String _ParameterFileId = "ParameterFileId";
	public static final JobScheduleField ParameterFileId = new JobScheduleField(_ParameterFileId);
	private final String value;

	private JobScheduleField(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static JobScheduleField fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof JobScheduleField && value.equals(((JobScheduleField) obj).value); }
	/**
	 * Returns the shared constant, so a deserialized copy is the same instance.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static JobScheduleField fromValue(String value)
	{
		JobScheduleField v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
