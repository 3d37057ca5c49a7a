package com.obvivio.common.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Knows which file types the portal can convert to other output formats.
 */
public class DocumentConversionManager {

	/**
	 * Built once when the class loads; every caller shares this instance and its conversions.
	 */
	private static final DocumentConversionManager INSTANCE = new DocumentConversionManager();

	private final DocumentConversions conversions = new DocumentConversions();

	public static DocumentConversionManager instance() {
		return INSTANCE;
	}

	/**
	 * The conversions of the file type, or null when files of the type cannot be converted.
	 */
	public DocumentConversions getConversionOptions(HttpServletRequest request, HttpServletResponse response, boolean refresh, String fileType) {
		// One conversions object answers for every type. The result is null when it lists no
		// formats for the type, so callers can test for null before offering conversions.
		return conversions.getOutputFormatList(fileType) != null ? conversions : null;
	}
}
