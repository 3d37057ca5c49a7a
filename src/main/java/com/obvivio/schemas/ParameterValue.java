/*
 * Holds one parameter's name and group with a string value, a flag for a null value and a table of
 * records, plus a prompt flag. Each field is set on its own, and the class does not check which
 * combination is present or that the value and its null flag agree.
 */
package com.obvivio.schemas;

public class ParameterValue implements java.io.Serializable
{
	private String group;
	private String name;
	private Boolean promptParameter;
	private ArrayOfRecord tableValue;
	private String value;
	private Boolean valueIsNull;

	public String getGroup() { return group; }
	public void setGroup(String group) { this.group = group; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Boolean getPromptParameter() { return promptParameter; }
	public void setPromptParameter(Boolean promptParameter) { this.promptParameter = promptParameter; }
	public ArrayOfRecord getTableValue() { return tableValue; }
	public void setTableValue(ArrayOfRecord tableValue) { this.tableValue = tableValue; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Boolean getValueIsNull() { return valueIsNull; }
	public void setValueIsNull(Boolean valueIsNull) { this.valueIsNull = valueIsNull; }
}
