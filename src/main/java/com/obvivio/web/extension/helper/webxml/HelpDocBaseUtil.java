package com.obvivio.web.extension.helper.webxml;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Where the online help of a locale lives: "help/<locale>" under the web application, e.g.
 * "/iportal/help/de_DE".
 */
public class HelpDocBaseUtil {

	public static String getHelpLocaleDocBase(Locale locale, HttpServletRequest request) {
		// A null locale falls back to the JVM default. Locale.toString gives language_COUNTRY,
		// with the variant added when one is set.
		Locale l = locale == null ? Locale.getDefault() : locale;
		return request.getContextPath() + "/help/" + l.toString();
	}
}
