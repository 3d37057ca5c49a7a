package com.obvivio.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats values for display in a locale.
 */
public class ValueValidator {

	/**
	 * The number in the locale's format: with the given pattern, else as an integer for type
	 * "integer" and as a decimal number otherwise.
	 */
	public static String getDisplayValue(Double value, String type, String pattern, Locale locale) {
		// A missing value is shown as an empty string, not "0".
		if (value == null) {
			return "";
		}
		NumberFormat format;
		if (pattern != null && pattern.length() > 0) {
			// A pattern takes precedence over the type, and only its symbols follow the locale.
			// For example, "#,##0.00" formats 1234.5 as "1.234,50" in German.
			format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
		} else if ("integer".equalsIgnoreCase(type)) {
			// Rounds half-even to a whole number, so 2.5 shows as "2".
			format = NumberFormat.getIntegerInstance(locale);
		} else {
			format = NumberFormat.getNumberInstance(locale);
		}
		return format.format(value.doubleValue());
	}
}
