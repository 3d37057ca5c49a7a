/*
 * Describes one parameter as a serializable bean: its name, display name and group, a control
 * type, a data type, default values, hidden and required flags, and the lists of allowed choices
 * or record fields. Every member is a plain getter or setter, so the class enforces no relation
 * between fields.
 */
package com.obvivio.schemas;

public class ParameterDefinition implements java.io.Serializable
{
	private String cascadingParentName;
	/**
	 * Either null or one of the five constants declared in ParameterDefinitionControlType, because
	 * that class's constructor is private.
	 */
	private ParameterDefinitionControlType controlType;
	private DataType dataType;
	private ArrayOfRecord defaultTableValues;
	private String defaultValue;
	/**
	 * Set independently of defaultValue; no code here keeps the flag and the string consistent, so
	 * a caller may find both a non-null default and a true flag.
	 */
	private Boolean defaultValueIsNull;
	private String displayName;
	private String group;
	/**
	 * Like the other Boolean fields, this flag may be null as well as true or false; unboxing a
	 * null into boolean throws NullPointerException.
	 */
	private Boolean isHidden;
	private Boolean isRequired;
	private String name;
	private ArrayOfFieldDefinition recordDefinition;
	/**
	 * Both choice lists are stored independently of each other and of controlType; nothing here
	 * checks that they agree.
	 */
	private ArrayOfNameValuePair selectNameValueList;
	private ArrayOfString selectValueList;

	public String getCascadingParentName() { return cascadingParentName; }
	public void setCascadingParentName(String cascadingParentName) { this.cascadingParentName = cascadingParentName; }
	public ParameterDefinitionControlType getControlType() { return controlType; }
	public void setControlType(ParameterDefinitionControlType controlType) { this.controlType = controlType; }
	public DataType getDataType() { return dataType; }
	public void setDataType(DataType dataType) { this.dataType = dataType; }
	public ArrayOfRecord getDefaultTableValues() { return defaultTableValues; }
	public void setDefaultTableValues(ArrayOfRecord defaultTableValues) { this.defaultTableValues = defaultTableValues; }
	public String getDefaultValue() { return defaultValue; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public Boolean getDefaultValueIsNull() { return defaultValueIsNull; }
	public void setDefaultValueIsNull(Boolean defaultValueIsNull) { this.defaultValueIsNull = defaultValueIsNull; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getGroup() { return group; }
	public void setGroup(String group) { this.group = group; }
	public Boolean getIsHidden() { return isHidden; }
	public void setIsHidden(Boolean isHidden) { this.isHidden = isHidden; }
	public Boolean getIsRequired() { return isRequired; }
	public void setIsRequired(Boolean isRequired) { this.isRequired = isRequired; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public ArrayOfFieldDefinition getRecordDefinition() { return recordDefinition; }
	public void setRecordDefinition(ArrayOfFieldDefinition recordDefinition) { this.recordDefinition = recordDefinition; }
	public ArrayOfNameValuePair getSelectNameValueList() { return selectNameValueList; }
	public void setSelectNameValueList(ArrayOfNameValuePair selectNameValueList) { this.selectNameValueList = selectNameValueList; }
	public ArrayOfString getSelectValueList() { return selectValueList; }
	public void setSelectValueList(ArrayOfString selectValueList) { this.selectValueList = selectValueList; }
}
