/*
 * Represents a service's status as two shared instances, Online and Offline, resolved from their
 * exact strings through fromValue.
 */
package com.obvivio.schemas.provisioning;

public class ServiceStatus implements java.io.Serializable
{
	/**
	 * Declared before the constants because each constructor registers its instance here while
	 * static initialization runs.
	 */
	private static final java.util.HashMap<String, ServiceStatus> table = new java.util.HashMap<String, ServiceStatus>();
	public static final String _Offline = "Offline";
	public static final String _Online = "Online";
	public static final ServiceStatus Offline = new ServiceStatus(_Offline);
	public static final ServiceStatus Online = new ServiceStatus(_Online);
	private final String value;

	private ServiceStatus(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static ServiceStatus fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	/**
	 * Compares by string value, consistent with hashCode, so instances work as map keys.
	 */
	public boolean equals(Object obj) { return obj instanceof ServiceStatus && value.equals(((ServiceStatus) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Case-sensitive: "Online" returns Online, while "online" or null throws
	 * IllegalArgumentException.
	 */
	public static ServiceStatus fromValue(String value)
	{
		ServiceStatus v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
