package com.obvivio.common.resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of the shared bundles. The bundles a request's thread has loaded are kept until unset()
 * at the end of the request.
 */
public class CommonResources {

	private static final ThreadLocal<Map<String, ResourceBundle>> bundles = new ThreadLocal<Map<String, ResourceBundle>>();

	/**
	 * The key's string, or the key itself when the bundle lacks it.
	 */
	public static String getString(String bundleName, String key) {
		Map<String, ResourceBundle> loaded = bundles.get();
		if (loaded == null) {
			loaded = new HashMap<String, ResourceBundle>();
			bundles.set(loaded);
		}
		try {
			ResourceBundle bundle = loaded.get(bundleName);
			if (bundle == null) {
				bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
				loaded.put(bundleName, bundle);
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void unset() {
		bundles.remove();
	}
}
