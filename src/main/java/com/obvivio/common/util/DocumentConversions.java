package com.obvivio.common.util;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;

/**
 * The output formats report documents convert to (also offered as notification attachments),
 * and the checks of conversion options. The formats here take no options.
 */
public class DocumentConversions {

	/**
	 * Types are compared after lower-casing, so "RPTDesign" converts just like "rptdesign".
	 */
	private static final List<String> SOURCES = Arrays.asList("rptdocument", "rptdesign", "roi", "rox");

	private static final String[] FORMATS = { "PDF", "XLS", "DOC", "PPT", "HTML" };

	/**
	 * The formats files of the type convert to, or null when they do not convert.
	 */
	public String[] getOutputFormatList(String fileType) {
		// Returns a copy, so callers that change the array leave the shared list intact. A null
		// type yields null and does not throw.
		return fileType != null && SOURCES.contains(fileType.toLowerCase()) ? FORMATS.clone() : null;
	}

	public String[] getNotificationList(String fileType) {
		return getOutputFormatList(fileType);
	}

	/**
	 * The extension of the converted file, or null when the type does not convert to the format.
	 */
	public String getDocumentConversionFileExtension(String fileType, String outputFormat) {
		String[] formats = getOutputFormatList(fileType);
		// A type that does not convert, or a null format, ends the loop at once and yields null.
		for (int i = 0; formats != null && outputFormat != null && i < formats.length; i++) {
			if (formats[i].equalsIgnoreCase(outputFormat)) {
				// The format is matched without regard to case and returned in lower case: "PDF"
				// or "pdf" both give "pdf".
				return formats[i].toLowerCase();
			}
		}
		return null;
	}

	/**
	 * The options of the conversion; null, as these formats take none.
	 */
	public ParameterDefinition[] getDocumentConversionOptions(String fileType, String outputFormat) {
		return null;
	}

	/**
	 * An error item for the first required option without a default, else null.
	 */
	public static MessageItem initCascadingConversion(String fileName, String fileType, ParameterDefinition[] defs, HttpServletRequest request, HttpServletResponse response) {
		for (int i = 0; defs != null && i < defs.length; i++) {
			// Only an explicit TRUE makes an option required; a null flag counts as optional. A
			// null or empty default counts as missing.
			if (Boolean.TRUE.equals(defs[i].getIsRequired()) && isEmpty(defs[i].getDefaultValue())) {
				return missing(defs[i]);
			}
		}
		return null;
	}

	/**
	 * An error item for the first changed option whose cascading parent has no value, else null.
	 */
	public static MessageItem populateCascadingConversion(String fileName, String fileType, ParameterDefinition[] defs, ParameterDefinition[] children, ParameterValue[] values, HttpServletRequest request, HttpServletResponse response) {
		for (int i = 0; children != null && i < children.length; i++) {
			String parent = children[i].getCascadingParentName();
			// An option with no cascading parent needs no parent value and passes.
			boolean found = parent == null;
			for (int j = 0; values != null && j < values.length && !found; j++) {
				// The parent counts as found only when some value carries its name and is
				// non-empty. Null values leave every child that has a parent missing.
				found = parent.equals(values[j].getName()) && !isEmpty(values[j].getValue());
			}
			if (!found) {
				return missing(children[i]);
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static MessageItem missing(ParameterDefinition def) {
		MessageItem item = new MessageItem("ERRMSG_MISSING_REQUIRED_PARA");
		// The display name is preferred, and the internal name is used when there is none.
		item.addArgument(def.getDisplayName() != null ? def.getDisplayName() : def.getName());
		return item;
	}
}
