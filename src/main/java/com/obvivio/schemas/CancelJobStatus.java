/*
 * Models the cancel outcome as a closed set of two shared instances, each registered in a lookup
 * map under its string value. Both fromValue and deserialization resolve to those same objects.
 */
package com.obvivio.schemas;

public class CancelJobStatus implements java.io.Serializable
{
	/**
	 * Must be declared before the constants, because each constructor call inserts into this map,
	 * and a map not yet created would make those calls fail with NullPointerException.
	 */
	private static final java.util.HashMap<String, CancelJobStatus> table = new java.util.HashMap<String, CancelJobStatus>();
	public static final String _Failed = "Failed";
	public static final String _Succeeded = "Succeeded";
	public static final CancelJobStatus Failed = new CancelJobStatus(_Failed);
	public static final CancelJobStatus Succeeded = new CancelJobStatus(_Succeeded);
	private final String value;

	private CancelJobStatus(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static CancelJobStatus fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof CancelJobStatus && value.equals(((CancelJobStatus) obj).value); }
	/**
	 * Swaps a deserialized copy for the registered instance, so == comparisons against Failed and
	 * Succeeded still hold.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * The lookup is exact and case-sensitive: "Succeeded" returns the shared constant, while
	 * "succeeded", an unknown word or null throws IllegalArgumentException.
	 */
	public static CancelJobStatus fromValue(String value)
	{
		CancelJobStatus v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
