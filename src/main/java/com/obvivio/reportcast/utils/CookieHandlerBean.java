package com.obvivio.reportcast.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.dstruct.JsprcBrowserSettings;

/**
 * The browser settings the portal keeps in cookies: the "jsprc" cookie (list filters, new
 * window) and the user's "locale" and "timezone", which AcRequestHandlerBean reads after the
 * request and the session.
 */
public class CookieHandlerBean {

	/**
	 * One year in seconds: 365 × 24 × 3600 = 31536000.
	 */
	private static final int ONE_YEAR = 31536000;

	private HttpServletRequest request;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * Adds a cookie for the webapp's path; maxAge -1 keeps it for the browser session.
	 */
	public static void createCookie(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge) {
		// A null value becomes an empty cookie. Values are encoded, and AcRequestHandlerBean
		// decodes them.
		Cookie cookie = new Cookie(name, StaticFuncs.encode(value == null ? "" : value));
		String path = request.getContextPath();
		// At the root context the context path is empty, so the path "/" is used.
		cookie.setPath(path == null || path.length() == 0 ? "/" : path);
		// A maxAge of 0 tells the browser to delete the cookie.
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}

	/**
	 * The settings of the jsprc cookie (the session's copy when the cookie is missing); with
	 * neither, the filters are shown and reports open in the same window.
	 */
	public JsprcBrowserSettings loadJsprcBrowserSettings(HttpServletRequest req, HttpServletResponse resp, HttpSession session, AcLocale locale, AcTimeZone timezone) {
		Cookie[] cookies = req.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			// The cookie wins over the session copy. The name must match exactly here, unlike in
			// AcRequestHandlerBean's lookup.
			if ("jsprc".equals(cookies[i].getName())) {
				return JsprcBrowserSettings.fromCookieValue(cookies[i].getValue());
			}
		}
		Object saved = session == null ? null : session.getAttribute("jsprc");
		// Defaults: all three filter lists are shown and new window is off.
		return saved instanceof JsprcBrowserSettings ? (JsprcBrowserSettings) saved : new JsprcBrowserSettings(true, true, true, false);
	}

	public void saveJsprcBrowserSettings(HttpServletRequest req, HttpServletResponse resp, HttpSession session, boolean docChanFilters, boolean fileFilters, boolean jobFilters, boolean newWindow, AcLocale locale, AcTimeZone timezone) {
		JsprcBrowserSettings settings = new JsprcBrowserSettings(docChanFilters, fileFilters, jobFilters, newWindow);
		// The session copy serves requests whose browser sends no jsprc cookie.
		if (session != null) {
			session.setAttribute("jsprc", settings);
		}
		createCookie(req, resp, "jsprc", settings.toCookieValue(), ONE_YEAR);
		// A null locale or time zone leaves that cookie as it is.
		if (locale != null) {
			createCookie(req, resp, "locale", locale.getID(), ONE_YEAR);
		}
		if (timezone != null) {
			createCookie(req, resp, "timezone", timezone.getID(), ONE_YEAR);
		}
	}
}
