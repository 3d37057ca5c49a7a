package com.obvivio.mobile;

import java.io.Serializable;

/** A report parameter value of a mobile subscription, in locale-neutral form. */
public class SubscriptionParameterValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String dataType;
	/**
	 * False until set; stored as the multiList attribute and read back with parseBoolean.
	 */
	private boolean isMultiList;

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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/** Whether the value is a list of values (a multi-select parameter). */
	public boolean getIsMultiList() {
		return isMultiList;
	}

	public void setIsMultiList(boolean isMultiList) {
		this.isMultiList = isMultiList;
	}
}
