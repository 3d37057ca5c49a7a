package com.obvivio.reportcast.utils;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters of the request alone and rebuilds its query string.
 */
public class ParamHandlerBean {

	/**
	 * Set by setRequest before any read and cleared by release. Every reading method fails between
	 * release and the next setRequest.
	 */
	protected HttpServletRequest request;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public void release() {
		request = null;
	}

	public String getParameter(String name) {
		return request.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}

	public String getFileType() {
		return getParameter("fileType");
	}

	/**
	 * The request's parameters as "?a=1&b=2" (URL-encoded; "" when none remain), leaving out the
	 * excluded names (case ignored).
	 */
	public String createQueryString(Vector<String> excludes) {
		String query = createQueryString(excludes, "");
		// The "?" appears only when at least one pair remains after the exclusions.
		return query.length() > 0 ? "?" + query : "";
	}

	/**
	 * The request's parameters as prefix + "a=1&b=2", leaving out the excluded names; "" when none
	 * remain.
	 */
	public String createQueryString(Vector<String> excludes, String prefix) {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (isExcluded(excludes, name)) {
				continue;
			}
			String[] values = request.getParameterValues(name);
			for (int i = 0; values != null && i < values.length; i++) {
				// Names and values are URL-encoded as UTF-8. A parameter with several values gives
				// one pair per value, as in "a=1&a=2".
				sb.append(sb.length() == 0 ? "" : "&").append(StaticFuncs.encode(name)).append('=').append(StaticFuncs.encode(values[i]));
			}
		}
		// The prefix is used only when something was written, so an empty result carries no stray
		// "?".
		return sb.length() > 0 ? prefix + sb : "";
	}

	private static boolean isExcluded(Vector<String> excludes, String name) {
		// A null list excludes nothing. Names are compared ignoring case, one by one.
		for (int i = 0; excludes != null && i < excludes.size(); i++) {
			if (name.equalsIgnoreCase(excludes.get(i))) {
				return true;
			}
		}
		return false;
	}
}
