/*
 * Keeps the request's User-Agent header, or an empty string when there is none, and tells from it
 * whether the browser is Internet Explorer.
 */
package com.obvivio.activeportal.beans;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser of the request, from its User-Agent header.
 */
public class UserAgentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String useragent = "";

	public void setRequest(HttpServletRequest request) {
		String header = request.getHeader("User-Agent");
		useragent = header != null ? header : "";
	}

	public String getUseragent() {
		return useragent;
	}

	public boolean isIE() {
		// Older IE versions send "MSIE"; IE 11 sends only "Trident/".
		return useragent.indexOf("MSIE") >= 0 || useragent.indexOf("Trident/") >= 0;
	}
}
