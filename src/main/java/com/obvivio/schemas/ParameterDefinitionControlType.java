/*
 * Gives a fixed, closed set of named string values as shared instances: the private constructor
 * registers each constant in a static map keyed by its string, fromValue and fromString look a
 * string up in that map, and readResolve swaps a deserialized copy for the registered instance so
 * identity survives serialization.
 */
package com.obvivio.schemas;

public class ParameterDefinitionControlType implements java.io.Serializable
{
	/**
	 * Must stay declared before the constants: static fields initialize in textual order, so a map
	 * declared after them would still be null when the constructor calls put.
	 */
	private static final java.util.HashMap<String, ParameterDefinitionControlType> table = new java.util.HashMap<String, ParameterDefinitionControlType>();
	public static final String _AutoSuggest = "AutoSuggest";
	public static final String _ControlList = "ControlList";
	public static final String _ControlListAllowNew = "ControlListAllowNew";
	public static final String _ControlRadioButton = "ControlRadioButton";
	public static final String _ControlCheckBox = "ControlCheckBox";
	public static final ParameterDefinitionControlType AutoSuggest = new ParameterDefinitionControlType(_AutoSuggest);
	public static final ParameterDefinitionControlType ControlList = new ParameterDefinitionControlType(_ControlList);
	public static final ParameterDefinitionControlType ControlListAllowNew = new ParameterDefinitionControlType(_ControlListAllowNew);
	public static final ParameterDefinitionControlType ControlRadioButton = new ParameterDefinitionControlType(_ControlRadioButton);
	public static final ParameterDefinitionControlType ControlCheckBox = new ParameterDefinitionControlType(_ControlCheckBox);
	private final String value;

	private ParameterDefinitionControlType(String value) { this.value = value; table.put(value, this); }
	public String getValue() { return value; }
	public static ParameterDefinitionControlType fromString(String value) { return fromValue(value); }
	public String toString() { return value; }
	public int hashCode() { return value.hashCode(); }
	public boolean equals(Object obj) { return obj instanceof ParameterDefinitionControlType && value.equals(((ParameterDefinitionControlType) obj).value); }
	private Object readResolve() throws java.io.ObjectStreamException { return fromValue(value); }

	public static ParameterDefinitionControlType fromValue(String value)
	{
		ParameterDefinitionControlType v = table.get(value);
		// Lookup is exact and case-sensitive, so "autosuggest" finds no entry; it and null both
		// throw IllegalArgumentException carrying the input.
		if (v == null)
			throw new IllegalArgumentException(value);
		return v;
	}
}
