/*
 * Loads and caches resource bundles per base name and locale. It turns their messages into
 * HTML-encoded strings, MessageFormat output, or JSON blobs of localized strings for the browser.
 * The locale comes from a per-thread value set by setLocale and cleared by unset, and falls back
 * to the JVM default, so a request thread should set it before reading messages. All static
 * methods share one instance whose two-level map holds the loaded bundles.
 */
package com.obvivio.da.resource;

import com.obvivio.reportcast.utils.StaticFuncs;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

public class DAResources {
	private static DAResources resources = new DAResources();
	private static ThreadLocal threadLocal = new ThreadLocal();

	public static String getFormattedString(String resourceKey, String messageKey, Object[] args) {
		// The message pattern is HTML-encoded before formatting, so the arguments that
		// MessageFormat inserts are not encoded.
		String message = getString(resourceKey, messageKey);
		MessageFormat formatter = new MessageFormat(message);
		return formatter.format(args);
	}

	public static Locale getLocale() {
		Locale locale = (Locale) threadLocal.get();

		if (locale == null)
			locale = Locale.getDefault();

		return locale;
	}

	public static String getLocalizedControlJSString() throws JSONException {
		ResourceBundle rb = resources.getResourceBundle("com.obvivio.da.resource.ControlJS");
		return getLocalizedString(rb, false, "ControlJS");
	}

	public static String getLocalizedDialogJSString() throws JSONException {
		ResourceBundle rb = resources.getResourceBundle("com.obvivio.da.resource.DialogJS");
		return getLocalizedString(rb, true, "DialogJS");
	}

	@SuppressWarnings("unchecked")
	public static String getLocalizedMessageJSString() throws JSONException {
		ResourceBundle rb = resources.getResourceBundle("com.obvivio.da.resource.MessageJS");
		return getLocalizedString(rb, false, "MessageJS");
	}

	@SuppressWarnings("unchecked")
	public static String getLocalizedString(ResourceBundle rb, Boolean addLocalizedCalendarString,
			String resourceType) throws JSONException {
		JSONObject jsRootObject = new JSONObject();
		// With no bundle, a single fixed placeholder pair is stored instead of bundle entries.
		if (rb == null)
			jsRootObject.put("x", "y");

		if (rb != null) {
			Enumeration keys = rb.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = rb.getString(key);
				jsRootObject.put(key, value);
			}
		}

		// Only the ControlJS set also merges every HelpLinks entry; a key present in both ends up
		// with the HelpLinks value.
		if (resourceType.equalsIgnoreCase("ControlJS")) {
			ResourceBundle helpLinkResourceBundle = resources.getResourceBundle("com.obvivio.da.resource.HelpLinks");
			if (helpLinkResourceBundle != null) {
				Enumeration keys = helpLinkResourceBundle.getKeys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					String value = helpLinkResourceBundle.getString(key);
					jsRootObject.put(key, value);
				}
			}
		}

		if (addLocalizedCalendarString) {
			addCalendarLocalization(jsRootObject);
		}

		// The strings are nested under a localizedStrings key and serialized with a four-space
		// indent.
		JSONObject temp = new JSONObject();
		temp.put("localizedStrings", jsRootObject);
		return temp.toString(4);
	}

	@SuppressWarnings("unchecked")
	public static void addCalendarLocalization(JSONObject jsRootObject) throws JSONException {
		Locale locale = DAResources.getLocale();
		java.text.SimpleDateFormat dateTimeFormat = (java.text.SimpleDateFormat) java.text.SimpleDateFormat
				.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.MEDIUM, locale);
		java.text.SimpleDateFormat dateformat = (java.text.SimpleDateFormat) java.text.SimpleDateFormat
				.getDateInstance(java.text.DateFormat.SHORT, locale);
		java.text.SimpleDateFormat timeformat = (java.text.SimpleDateFormat) java.text.SimpleDateFormat
				.getTimeInstance(java.text.DateFormat.MEDIUM, locale);
		// This fixed pattern is used only to reach the locale's month, weekday and AM/PM names.
		java.text.SimpleDateFormat getLocalizedTime = new java.text.SimpleDateFormat("yyyy-MMM-dd hh:mm a", locale);
		String[] localizedMonthNames = getLocalizedTime.getDateFormatSymbols().getShortMonths();
		String[] localizedWeekDays = getLocalizedTime.getDateFormatSymbols().getShortWeekdays();
		jsRootObject.put("calendarDialog.LOCALIZED_AM",
				StaticFuncs.jsEncode(getLocalizedTime.getDateFormatSymbols().getAmPmStrings()[0]));
		jsRootObject.put("calendarDialog.LOCALIZED_PM",
				StaticFuncs.jsEncode(getLocalizedTime.getDateFormatSymbols().getAmPmStrings()[1]));

		// Year fields are reduced to a single y, so M/d/yy becomes M/d/y; yyyy is replaced first,
		// so it turns into y rather than yy.
		String pattern = dateTimeFormat.toPattern().replace("yyyy", "y").replace("yy", "y");
		String pattern1 = dateformat.toPattern().replace("yyyy", "y").replace("yy", "y");
		String pattern2 = timeformat.toPattern();
		jsRootObject.put("calendarDialog.CAL_LOCALIZED_DATETIME_PATTERN", pattern);
		jsRootObject.put("calendarDialog.CAL_LOCALIZED_DATE_PATTERN", pattern1);
		jsRootObject.put("calendarDialog.CAL_LOCALIZED_TIME_PATTERN", pattern2);

		// Short weekday names are indexed by Calendar day constants with index 0 unused, so i + 1
		// maps keys 0 to 6 onto Sunday through Saturday.
		for (int i = 0; i < 7; i++)
			jsRootObject.put("calendarDialog.localizedWeekDays" + i, localizedWeekDays[i + 1]);

		// The short month array has a thirteenth, empty entry, so stopping at length - 1 emits
		// only keys 0 to 11.
		for (int j = 0; j < localizedMonthNames.length - 1; j++)
			jsRootObject.put("calendarDialog.localizedMonthNames" + j, localizedMonthNames[j]);

	}

	public static String getString(String resourceKey, String messageParam) {
		return StaticFuncs.htmlEncodeBreakOnSpace(resources.getMessage(resourceKey, messageParam));
	}

	public static String getString(String resourceKey, String messageParam, Locale locale) {
		return StaticFuncs.htmlEncodeBreakOnSpace(resources.getMessage(resourceKey, messageParam, locale));
	}

	protected static String getString(String resourceKey, String messageParam, Object[] args, Locale locale) {
		String message = getString(resourceKey, messageParam, locale);
		MessageFormat formatter = new MessageFormat(message);
		return formatter.format(args);
	}

	protected static String getString(String resourceKey, String messageParam, Object[] args) {
		String message = getString(resourceKey, messageParam);
		MessageFormat formatter = new MessageFormat(message);
		return formatter.format(args);
	}

	public static void setLocale(Locale locale) {
		// A null locale stores the JVM default as it is at this call, and later default changes do
		// not reach this thread until setLocale runs again.
		if (locale == null) {
			Locale defaultLocale = Locale.getDefault();
			threadLocal.set(defaultLocale);
		} else {
			threadLocal.set(locale);
		}
	}

	public static void unset() {
		// After unset, getLocale reads the JVM default afresh on each call.
		threadLocal.set(null);
	}

	/**
	 * Maps a bundle base name to a map from Locale to the bundle chosen for it; entries are never
	 * removed.
	 */
	private Map resourceMap = new HashMap();

	protected DAResources() {
	}

	private ResourceBundle getLocaleResourceBundle(String baseName, Locale locale) {
		// The outer lock guards only creation of the per-name map. Loading happens under that
		// map's own lock, so different base names load independently.
		synchronized (resourceMap) {
			if (!resourceMap.containsKey(baseName))
				resourceMap.put(baseName, new HashMap());
		}
		Map locMap = (Map) resourceMap.get(baseName);
		synchronized (locMap) {
			// ResourceBundle.getBundle throws MissingResourceException when no bundle exists, so
			// nothing is cached and the exception reaches the caller.
			if (!locMap.containsKey(locale)) {
				ResourceBundle rb = ResourceBundle.getBundle(baseName, locale);
				if (rb != null) {
					String modLang = locale.getLanguage(), modCntry = locale.getCountry();
					// The root bundle replaces the one found when the requested locale is not
					// root, the found bundle is not root, and either the language differs or the
					// found bundle names another country. For example, asking for fr_FR with only
					// en and root bundles and an en default yields en, whose language differs, so
					// root is used. Asking for de_AT and finding de keeps de, because de has no
					// country.
					boolean reqRoot = !(modLang.length() == 0 && modCntry.length() == 0);
					if (reqRoot) {
						Locale rbLocale = rb.getLocale();
						String rbLang = rbLocale.getLanguage(), rbCntry = rbLocale.getCountry();
						reqRoot = !(rbLang.length() == 0 && rbCntry.length() == 0);
						if (reqRoot) {
							reqRoot = !modLang.equals(rbLang) || (!modCntry.equals(rbCntry) && rbCntry.length() != 0);
						}
					}
					if (reqRoot) {
						rb = ResourceBundle.getBundle(baseName, new Locale("", "")); // ROOT
																						// locale
					}
					if (rb != null) {
						locMap.put(locale, rb);
					}
				}
			}
		}
		return (ResourceBundle) locMap.get(locale);
	}

	protected String getMessage(String resourceKey, String messageParam) {
		// The key itself is returned only when no bundle is found; a bundle lacking the key makes
		// getString throw MissingResourceException.
		String result = messageParam; // Default
		ResourceBundle resourceBundle = getResourceBundle(resourceKey);
		if (resourceBundle != null)
			result = resourceBundle.getString(messageParam);
		return result;
	}

	protected String getMessage(String resourceKey, String messageParam, Locale locale) {
		String result = messageParam; // Default
		// A null locale means the thread's locale; unlike getResourceBundle, there is no Locale.US
		// retry.
		ResourceBundle resourceBundle = getLocaleResourceBundle(resourceKey, locale != null ? locale : getLocale());
		if (resourceBundle != null)
			result = resourceBundle.getString(messageParam);
		return result;
	}

	protected ResourceBundle getResourceBundle(String resourceKey) {
		ResourceBundle rb = getLocaleResourceBundle(resourceKey, getLocale());
		if (rb == null) {
			// Retried with Locale.US only when the thread-locale lookup yields no bundle.
			rb = getLocaleResourceBundle(resourceKey, Locale.US);
		}
		return rb;
	}

	public static String getRAWString(String resourceKey, String messageParam) {
		// Returns the message without HTML encoding.
		return resources.getMessage(resourceKey, messageParam);
	}

	public static String getRAWString(String resourceKey, String messageParam, Locale locale) {
		return resources.getMessage(resourceKey, messageParam, locale);
	}
}
