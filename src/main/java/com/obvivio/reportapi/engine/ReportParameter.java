/*
 * Holds one report parameter's definition as a plain serializable bean. Each field is set and read
 * only through its own getter and setter, with no checks and no links between fields, so strings
 * start as null and flags as false.
 */
package com.obvivio.reportapi.engine;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The definition of one report parameter as the report engine gives it. The selection list holds
 * Map.Entry items of label to value.
 */
public class ReportParameter implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize; changing it makes them
	 * fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String displayName;
	private String group;
	private String cascadingParentName;
	private String dataType;
	private String controlType;
	private String defaultValue;
	private String helpText;
	/**
	 * The getters of these three flags use the get prefix, so bean introspection names their
	 * properties isHidden, isRequired and isPassword.
	 */
	private boolean isHidden;
	private boolean isRequired;
	private boolean isPassword;
	private List<Map.Entry<String, String>> selectionList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getCascadingParentName() {
		return cascadingParentName;
	}

	public void setCascadingParentName(String cascadingParentName) {
		this.cascadingParentName = cascadingParentName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public boolean getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean getIsPassword() {
		return isPassword;
	}

	public void setIsPassword(boolean isPassword) {
		this.isPassword = isPassword;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show in this bean.
	 */
	public List<Map.Entry<String, String>> getSelectionList() {
		return selectionList;
	}

	/**
	 * Stores the reference it is given, null included, without copying it.
	 */
	public void setSelectionList(List<Map.Entry<String, String>> selectionList) {
		this.selectionList = selectionList;
	}
}
