package com.obvivio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Requests to the running webapp as a browser sends them: GET, or POST of a form, with a session
 * cookie; and the log-in through the log-in form.
 */
public class PortalSession {

	private PortalSession() {
	}

	/** GET when form is null, else POST of the url-encoded form. */
	public static WebappServer.Response send(WebappServer server, String path, String form, String cookie) throws Exception {
		return form == null ? server.request(path, "GET", null, null, cookie)
				: server.request(path, "POST", "application/x-www-form-urlencoded", form.getBytes("UTF-8"), cookie);
	}

	/** The JSESSIONID cookie that the response sets, or null. */
	public static String sessionCookie(WebappServer.Response response) {
		if (response.cookies != null) {
			for (String c : response.cookies) {
				if (c.startsWith("JSESSIONID=")) {
					return c.substring(0, c.indexOf(';'));
				}
			}
		}
		return null;
	}

	/** Logs in through the form; returns the session cookie after checking that it lands on the folder list. */
	public static String login(WebappServer server, String user, String password, String repositoryType) throws Exception {
		String cookie = sessionCookie(send(server, "/login.do", null, null));
		WebappServer.Response r = send(server, "/login.do", "loginpostback=true&userid=" + user + "&password=" + password
				+ "&repositorytype=" + repositoryType, cookie);
		assertEquals(r.body, 302, r.status);
		assertTrue(r.location, r.location.contains("/iportal/getfolderitems.do"));
		return cookie;
	}
}
