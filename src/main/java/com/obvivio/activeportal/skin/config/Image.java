package com.obvivio.activeportal.skin.config;

import java.io.Serializable;

/** An image of a skin: its file, relative to the skin's folder. */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
