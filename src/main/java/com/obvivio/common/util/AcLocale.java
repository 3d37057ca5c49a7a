package com.obvivio.common.util;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A user locale: the Java locale with the date, time and number formats the pages use. The id has
 * the form language_COUNTRY (for example en_US).
 */
public class AcLocale implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Locale locale;

	public AcLocale(Locale locale) {
		this.locale = locale;
	}

	public String getID() {
		return locale.toString();
	}

	public Locale getJavaLocale() {
		return locale;
	}

	public DateFormat getDateInstance(int style) {
		return DateFormat.getDateInstance(style, locale);
	}

	public DateFormat getTimeInstance(int style) {
		return DateFormat.getTimeInstance(style, locale);
	}

	public String getDatePattern(int style) {
		return toPattern(getDateInstance(style));
	}

	public String getTimePattern(int style) {
		return toPattern(getTimeInstance(style));
	}

	public DateFormatSymbols getDateFormatSymbols() {
		return DateFormatSymbols.getInstance(locale);
	}

	public char getDecimalSeparator() {
		return DecimalFormatSymbols.getInstance(locale).getDecimalSeparator();
	}

	public char getGroupingSeparator() {
		return DecimalFormatSymbols.getInstance(locale).getGroupingSeparator();
	}

	private static String toPattern(DateFormat format) {
		return (format instanceof SimpleDateFormat) ? ((SimpleDateFormat) format).toPattern() : "";
	}

	public boolean equals(Object obj) {
		return (obj instanceof AcLocale) && locale.equals(((AcLocale) obj).locale);
	}

	public int hashCode() {
		return locale.hashCode();
	}

	public String toString() {
		return getID();
	}
}
