package com.obvivio.reportcast.dstruct;

import java.io.Serializable;

/**
 * The browser settings kept in the "jsprc" cookie: which list filters are shown and whether
 * reports open in a new browser window.
 */
public class JsprcBrowserSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean docChanFiltersEnabled;
	private boolean fileFiltersEnabled;
	private boolean jobFiltersEnabled;
	private boolean viewInNewBrowserWindow;

	public JsprcBrowserSettings(boolean docChanFiltersEnabled, boolean fileFiltersEnabled, boolean jobFiltersEnabled, boolean viewInNewBrowserWindow) {
		this.docChanFiltersEnabled = docChanFiltersEnabled;
		this.fileFiltersEnabled = fileFiltersEnabled;
		this.jobFiltersEnabled = jobFiltersEnabled;
		this.viewInNewBrowserWindow = viewInNewBrowserWindow;
	}

	/**
	 * Parses the cookie value written by toCookieValue; missing flags are false.
	 */
	public static JsprcBrowserSettings fromCookieValue(String value) {
		String v = value == null ? "" : value;
		// Each flag is the presence of its letter anywhere in the value; the leading "s" and other
		// letters are ignored, e.g. "sfw" gives file filters and a new window.
		return new JsprcBrowserSettings(v.contains("d"), v.contains("f"), v.contains("j"), v.contains("w"));
	}

	public String toCookieValue() {
		// Always starts with "s", so even all flags false give the non-empty value "s".
		return "s" + (docChanFiltersEnabled ? "d" : "") + (fileFiltersEnabled ? "f" : "") + (jobFiltersEnabled ? "j" : "") + (viewInNewBrowserWindow ? "w" : "");
	}

	public boolean isDocChanFiltersEnabled() {
		return docChanFiltersEnabled;
	}
}
