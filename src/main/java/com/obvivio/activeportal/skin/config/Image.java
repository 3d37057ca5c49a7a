package com.obvivio.activeportal.skin.config;

import java.io.Serializable;

/** An image of a skin: its name and its file, relative to the skin's folder. */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Relative to the skin's folder; getURIPath puts the folder path in front of it.
	 */
	private String filename;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
