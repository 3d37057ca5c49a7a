package com.obvivio.activeportal.beans;

import java.io.Serializable;

/**
 * One name and value handed to the cube viewer applet.
 */
public class CubeParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are final and set only by the constructor, so a parameter never changes once
	 * built.
	 */
	private final String name;
	private final String value;

	public CubeParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
