/*
 * Serializable description of one named field: a ScalarDataType, default value and display name
 * strings, a control type, hidden and required flags, and an ArrayOfString of selectable values.
 * The flags are boxed Booleans that stay null until set. Nothing here checks that defaultValue
 * fits dataType or appears in selectValueList.
 */
package com.obvivio.schemas;

public class FieldDefinition implements java.io.Serializable
{
	private ScalarDataType dataType;
	private String defaultValue;
	private String displayName;
	/**
	 * FieldDefinitionFieldControlType defines only ControlList, so this holds that instance or
	 * null.
	 */
	private FieldDefinitionFieldControlType fieldControlType;
	private Boolean isHidden;
	private Boolean isRequired;
	private String name;
	private ArrayOfString selectValueList;

	public ScalarDataType getDataType() { return dataType; }
	public void setDataType(ScalarDataType dataType) { this.dataType = dataType; }
	public String getDefaultValue() { return defaultValue; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public FieldDefinitionFieldControlType getFieldControlType() { return fieldControlType; }
	public void setFieldControlType(FieldDefinitionFieldControlType fieldControlType) { this.fieldControlType = fieldControlType; }
	public Boolean getIsHidden() { return isHidden; }
	public void setIsHidden(Boolean isHidden) { this.isHidden = isHidden; }
	public Boolean getIsRequired() { return isRequired; }
	public void setIsRequired(Boolean isRequired) { this.isRequired = isRequired; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public ArrayOfString getSelectValueList() { return selectValueList; }
	public void setSelectValueList(ArrayOfString selectValueList) { this.selectValueList = selectValueList; }
}
