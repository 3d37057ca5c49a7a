package com.obvivio.reportcast.utils.beans.message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads message texts from resource bundles and fills in their arguments.
 */
public class MessageBean {

	/**
	 * The item's key in the bundle, in the item's locale (the default locale when it has none),
	 * with the item's arguments; null when the item has no key or the bundle lacks it.
	 */
	public static String getMessage(String bundleName, MessageItem item) {
		if (item == null) {
			return null;
		}
		return getMessage(bundleName, item.getKey(), item.getArguments(), item.getLocale());
	}

	public static String getMessage(String bundleName, String key, Locale locale) {
		return getMessage(bundleName, key, null, locale);
	}

	public static String getMessage(String bundleName, String key, Object[] args, Locale locale) {
		if (key == null) {
			return null;
		}
		try {
			Locale loc = locale != null ? locale : Locale.getDefault();
			String text = ResourceBundle.getBundle(bundleName, loc).getString(key);
			// Without arguments the text is returned exactly as stored, so quotes and braces in it
			// are not read as MessageFormat syntax. With arguments, a literal single quote in the
			// text must be doubled.
			if (args == null || args.length == 0) {
				return text;
			}
			return new MessageFormat(text, loc).format(args);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
