/*
 * Represents activation states as shared instances, EXPIRED, NOTACTIVATED and SYSTIMEERROR, keyed
 * by their upper-case strings in a static map.
 */
package com.obvivio.schemas.provisioning;

public class ActivationState implements java.io.Serializable
{
	/**
	 * This map must remain above the three constants: static fields initialize top to bottom, and
	 * each constructor adds itself here, so if the map were declared later it would still be null
	 * at that point.
	 */
	private static final java.util.HashMap<String, ActivationState> table = new java.util.HashMap<String, ActivationState>();
	public static final String _EXPIRED = "EXPIRED";
	public static final String _NOTACTIVATED = "NOTACTIVATED";
	public static final String _SYSTIMEERROR = "SYSTIMEERROR";
	public static final ActivationState EXPIRED = new ActivationState(_EXPIRED);
	public static final ActivationState NOTACTIVATED = new ActivationState(_NOTACTIVATED);
	public static final ActivationState SYSTIMEERROR = new ActivationState(_SYSTIMEERROR);
	private final String value;

	private ActivationState(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static ActivationState fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ActivationState && value.equals(((ActivationState) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Looks up the exact string: "EXPIRED" yields EXPIRED, but "expired" or any unregistered text
	 * throws IllegalArgumentException with that text as the message.
	 */
	public static ActivationState fromValue(String value)
	{
		ActivationState v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
