package com.obvivio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.UploadFile;

/**
 * Requests to the running webapp as a browser sends them: GET, or POST of a form, with a session
 * cookie; the log-in through the log-in form; and the administrator's calls to the report server
 * that prepare a test's files.
 */
public class PortalSession {

	private PortalSession() {
	}

	/** GET when form is null, else POST of the url-encoded form. */
	public static WebappServer.Response send(WebappServer server, String path, String form, String cookie) throws Exception {
		// The form goes out as given, so the caller must pass it already URL-encoded.
		return form == null ? server.request(path, "GET", null, null, cookie)
				: server.request(path, "POST", "application/x-www-form-urlencoded", form.getBytes("UTF-8"), cookie);
	}

	/** The JSESSIONID cookie that the response sets, or null. */
	public static String sessionCookie(WebappServer.Response response) {
		if (response.cookies != null) {
			for (String c : response.cookies) {
				if (c.startsWith("JSESSIONID=")) {
					// Keeps only name=value and drops attributes such as Path, so the result can
					// be sent back as a Cookie header.
					return c.substring(0, c.indexOf(';'));
				}
			}
		}
		return null;
	}

	/** Logs in through the form; returns the session cookie after checking that it lands on the folder list. */
	public static String login(WebappServer server, String user, String password, String repositoryType) throws Exception {
		// The first GET opens the session, so the POST below is made within it.
		String cookie = sessionCookie(send(server, "/login.do", null, null));
		// The values are not encoded, so they must not contain '&', '=' or other characters that
		// need escaping.
		WebappServer.Response r = send(server, "/login.do", "loginpostback=true&userid=" + user + "&password=" + password
				+ "&repositorytype=" + repositoryType, cookie);
		assertEquals(r.body, 302, r.status);
		assertTrue(r.location, r.location.contains("/iportal/getfolderitems.do"));
		return cookie;
	}

	/** A proxy of the report server at url, logged in as the administrator. */
	public static IdapiProxy administrator(String url) throws Exception {
		IdapiProxy proxy = new IdapiProxy(url);
		Login login = new Login();
		login.setUser("Administrator");
		login.setPassword("");
		// Every later call through this proxy carries the auth id from the login.
		proxy.getActuateAPI().setAuthId(proxy.getProxyPort().login(login).getAuthId());
		return proxy;
	}

	/** Stores a file with this content on the report server. */
	public static void upload(IdapiProxy proxy, String path, String content) throws Exception {
		NewFile file = new NewFile();
		file.setName(path);
		Attachment attachment = new Attachment();
		// The content id is the last path segment; a path with no '/' is used whole.
		attachment.setContentId(path.substring(path.lastIndexOf('/') + 1));
		attachment.setContentData(content.getBytes("UTF-8"));
		UploadFile request = new UploadFile();
		request.setNewFile(file);
		request.setContent(attachment);
		proxy.getProxyPort().uploadFile(request);
	}
}
