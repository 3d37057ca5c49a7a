package com.obvivio.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import com.obvivio.reportcast.utils.StaticFuncs;

/**
 * Resolves locale ids (language_COUNTRY, or language-COUNTRY) to the locales the Java runtime
 * offers. An unknown or empty id resolves to the default locale: the DEFAULT_LOCALE context
 * parameter, else the runtime's default.
 */
public class LocaleManager {

	private static final LocaleManager INSTANCE = new LocaleManager();

	/**
	 * The runtime's locales are read once, when the class loads. Ids resolve only to these.
	 */
	private final Set<Locale> available = new HashSet<Locale>(Arrays.asList(Locale.getAvailableLocales()));

	public static LocaleManager instance() {
		return INSTANCE;
	}

	public AcLocale getDefaultLocale() {
		// A DEFAULT_LOCALE setting that names no locale the runtime offers falls back to the
		// runtime's default.
		Locale locale = find(StaticFuncs.getSetting("DEFAULT_LOCALE", null));
		return new AcLocale(locale != null ? locale : Locale.getDefault());
	}

	public AcLocale getLocale(String id) {
		Locale locale = find(id);
		return locale != null ? new AcLocale(locale) : getDefaultLocale();
	}

	public AcLocale getLocale(Locale locale) {
		// Language, country and variant must all match an offered locale, or the default is
		// returned.
		return (locale != null && available.contains(locale)) ? new AcLocale(locale) : getDefaultLocale();
	}

	/**
	 * Returns the available locale for the id, or null when the id is empty or unknown.
	 */
	private Locale find(String id) {
		if (id == null || id.trim().length() == 0) {
			return null;
		}
		// Hyphens become underscores, and the split keeps at most three parts. For example,
		// "en-us" and "en_US" both give "en" and "US".
		String[] parts = id.trim().replace('-', '_').split("_", 3);
		// The language is lower-cased and the country upper-cased. The variant is kept as given.
		Locale locale = new Locale(parts[0].toLowerCase(), parts.length > 1 ? parts[1].toUpperCase() : "", parts.length > 2 ? parts[2] : "");
		return available.contains(locale) ? locale : null;
	}
}
