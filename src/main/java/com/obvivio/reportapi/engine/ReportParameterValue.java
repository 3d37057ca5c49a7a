package com.obvivio.reportapi.engine;

import java.io.Serializable;
import java.util.List;

/**
 * The value given to one report parameter; a table parameter carries its rows (each a
 * Map of column name to value) in tableValue.
 */
public class ReportParameterValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String displayName;
	/**
	 * Starts as FALSE, so a value counts as non-null unless set; being a Boolean, it can still be
	 * set to null.
	 */
	private Boolean isValueNull = Boolean.FALSE;
	/**
	 * A raw list of row maps; null until set, so readers must check it before iterating.
	 */
	private List tableValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Boolean getIsValueNull() {
		return isValueNull;
	}

	public void setIsValueNull(Boolean isValueNull) {
		this.isValueNull = isValueNull;
	}

	public List getTableValue() {
		return tableValue;
	}

	public void setTableValue(List tableValue) {
		this.tableValue = tableValue;
	}
}
