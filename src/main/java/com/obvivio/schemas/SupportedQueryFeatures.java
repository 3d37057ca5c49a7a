/*
 * Models a closed, string-keyed set of feature values as shared canonical instances, which callers
 * look up by their string through fromValue or fromString.
 */
package com.obvivio.schemas;

public class SupportedQueryFeatures implements java.io.Serializable
{
	/**
	 * This map must stay declared above the constants: static fields initialize in text order, and
	 * each constructor call writes into this map.
	 */
	private static final java.util.HashMap<String, SupportedQueryFeatures> table = new java.util.HashMap<String, SupportedQueryFeatures>();
	public static final String _UI_Version_2 = "UI_Version_2";
	public static final SupportedQueryFeatures UI_Version_2 = new SupportedQueryFeatures(_UI_Version_2);
	private final String value;

	private SupportedQueryFeatures(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static SupportedQueryFeatures fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof SupportedQueryFeatures && value.equals(((SupportedQueryFeatures) obj).value); }
	/**
	 * Swaps a deserialized copy for the shared instance, so identity comparisons still hold.
	 */
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static SupportedQueryFeatures fromValue(String value)
	{
		SupportedQueryFeatures v = table.get(value);
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
