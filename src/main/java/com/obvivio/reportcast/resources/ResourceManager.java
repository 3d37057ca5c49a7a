package com.obvivio.reportcast.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The numbered strings of a class: the bundle named after the class's simple name in this
 * package (for example com.obvivio.reportcast.resources.AsyncFileUploadServlet), key = number.
 */
public class ResourceManager {

	private final ResourceBundle bundle;

	public ResourceManager(Class owner, Locale locale) {
		String name = owner.getName();
		// Only the simple name counts. For example, owner com.x.Foo reads the bundle Foo of this
		// package for the given locale.
		bundle = ResourceBundle.getBundle(ResourceManager.class.getPackage().getName() + "." + name.substring(name.lastIndexOf('.') + 1), locale);
	}

	/**
	 * The string numbered n, or "#n" when the bundle lacks it.
	 */
	public String getString(int n) {
		try {
			return bundle.getString(String.valueOf(n));
		} catch (MissingResourceException e) {
			// A missing key shows as "#n" (for example "#42") instead of failing the caller.
			return "#" + n;
		}
	}
}
