/*
 * Enumeration-style class of three string-valued kinds, built as singletons that register
 * themselves in a static map so fromValue and fromString can turn a string back into the shared
 * instance. equals and hashCode use only the string. readResolve swaps a deserialized copy for the
 * registered instance, so identity and equals agree after a round trip.
 */
package com.obvivio.schemas;

public class EventType implements java.io.Serializable
{
	/**
	 * Declared above the constants on purpose: static fields initialize in textual order, and each
	 * constructor puts its instance here, so moving this below them would leave it null when they
	 * run.
	 */
	private static final java.util.HashMap<String, EventType> table = new java.util.HashMap<String, EventType>();
	public static final String _CustomEvent = "CustomEvent";
	public static final String _FileEvent = "FileEvent";
	public static final String _JobEvent = "JobEvent";
	public static final EventType CustomEvent = new EventType(_CustomEvent);
	public static final EventType FileEvent = new EventType(_FileEvent);
	public static final EventType JobEvent = new EventType(_JobEvent);
	private final String value;

	private EventType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static EventType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof EventType && value.equals(((EventType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	/**
	 * Exact, case-sensitive lookup: "FileEvent" returns FileEvent, while "fileEvent", an unknown
	 * string or null throws IllegalArgumentException.
	 */
	public static EventType fromValue(String value)
	{
		EventType v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
