package com.obvivio.common.util;

/**
 * File types of the data files, written as their extension.
 */
public enum FileType {

	DATA("data"), DATADESIGN("datadesign");

	private final String extension;

	FileType(String extension) {
		this.extension = extension;
	}

	/**
	 * Gives the extension, e.g. "datadesign", so the constant can be written straight into a file
	 * name.
	 */
	public String toString() {
		return extension;
	}
}
