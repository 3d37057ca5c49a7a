/*
 * Defines the allowed view preference values as shared instances; only Default is registered, so
 * fromValue accepts just that exact string.
 */
package com.obvivio.schemas;

public class UserViewPreference implements java.io.Serializable
{
	/**
	 * Declared above Default because the constructor puts each instance into this map during
	 * static initialization; declared below, the map would still be null at that point.
	 */
	private static final java.util.HashMap<String, UserViewPreference> table = new java.util.HashMap<String, UserViewPreference>();
	public static final String _Default = "Default";
	public static final UserViewPreference Default = new UserViewPreference(_Default);
	private final String value;

	private UserViewPreference(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static UserViewPreference fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof UserViewPreference && value.equals(((UserViewPreference) obj).value); }
	/**
	 * Returns the registered instance for the value read, keeping one object per value after
	 * deserialization.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static UserViewPreference fromValue(String value)
	{
		UserViewPreference v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
