package com.obvivio.activeportal.skin.config;

import java.io.Serializable;

/** A style of a skin: its type ("color", "font" or "style"), name and value. */
public class Style implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Type, name and value pass between this object and the style element's attributes as they
	 * are; nothing checks the type.
	 */
	private String type;
	private String name;
	private String value;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
