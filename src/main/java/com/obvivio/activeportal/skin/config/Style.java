package com.obvivio.activeportal.skin.config;

import java.io.Serializable;

/** A style of a skin: its type ("color", "font" or "style"). */
public class Style implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
