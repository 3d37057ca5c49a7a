/*
 * Represents a two-valued action as shared instances, Enable and None, resolved from their string
 * through fromValue.
 */
package com.obvivio.schemas;

public class UpdateDataAction implements java.io.Serializable
{
	/**
	 * Declared before Enable and None because their constructors write into it during static
	 * initialization.
	 */
	private static final java.util.HashMap<String, UpdateDataAction> table = new java.util.HashMap<String, UpdateDataAction>();
	public static final String _Enable = "Enable";
	public static final String _None = "None";
	public static final UpdateDataAction Enable = new UpdateDataAction(_Enable);
	public static final UpdateDataAction None = new UpdateDataAction(_None);
	private final String value;

	private UpdateDataAction(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static UpdateDataAction fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof UpdateDataAction && value.equals(((UpdateDataAction) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Lookup is exact and case-sensitive: "None" gives None, while "none" or null finds no entry
	 * and throws IllegalArgumentException carrying that string.
	 */
	public static UpdateDataAction fromValue(String value)
	{
		UpdateDataAction v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
