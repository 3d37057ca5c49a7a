/*
 * Runs logging in and out, the XML login servlet, the session check every action makes, and ping
 * through the webapp. Setup points the report server, provisioning and usage log URLs at the
 * shared server, and the local repository at a new empty temporary directory, so both Enterprise
 * and Workgroup log-ins can be tried. Tests manage cookies themselves: login returns one, and
 * sessionCookie reads the one a response sets. That lets the session of a failed or anonymous
 * request be reused to show what it may do.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obvivio.test.PortalSession.sessionCookie;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

import stubs.reportserver.ReportServerStandIn;

/**
 * Log in, log out, the XML log-in, the shared checks of every action and ping, through the running
 * webapp, on the report server stand-in (Administrator, empty password) and on a local repository.
 */
public class LoginJobsTest {

	private static ReportServerStandIn standIn;
	private static WebappServer server;

	@BeforeClass
	public static void start() throws Exception {
		standIn = SharedStandIn.get();
		// createTempFile reserves a unique name. The file is then deleted and recreated as a
		// directory.
		File repository = File.createTempFile("repo", "");
		repository.delete();
		repository.mkdirs();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", "http://127.0.0.1:" + standIn.getPort());
		parameters.put("PROVISION_URL", "http://127.0.0.1:" + standIn.getPort() + "/provisioning");
		parameters.put("USAGE_LOG_URL", "http://127.0.0.1:" + standIn.getPort() + "/ux/");
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static WebappServer.Response send(String path, String form, String cookie) throws Exception {
		return PortalSession.send(server, path, form, cookie);
	}

	private static String login(String user, String password, String repositoryType) throws Exception {
		return PortalSession.login(server, user, password, repositoryType);
	}

	@Test
	public void loginFormOffersBothRepositories() throws Exception {
		// Without a cookie, the login action answers with its form, which offers both repository
		// types.
		WebappServer.Response r = send("/login.do", null, null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("name=\"loginpostback\" value=\"true\""));
		assertTrue(r.body, r.body.contains("value=\"Enterprise\"") && r.body.contains("value=\"Workgroup\""));
		// a skin that the skin configuration does not name is refused
		assertTrue(send("/login.do?skin=nosuch", null, null).body.contains("The skin nosuch does not exist."));
	}

	@Test
	public void loginOnTheReportServerThenPingAndLogout() throws Exception {
		String cookie = login("Administrator", "", "Enterprise");
		// A logged-in ping to a named destination answers with the reply text.
		WebappServer.Response ping = send("/ping.do?destination=EE&mode=Normal", null, cookie);
		assertTrue(ping.body, ping.body.contains("Reply from EE of volume"));

		WebappServer.Response logout = send("/logout.do", null, cookie);
		assertEquals(302, logout.status);
		// Logout redirects to the login page with logout=true.
		assertTrue(logout.location, logout.location.contains("/iportal/login.do?") && logout.location.contains("logout=true"));
		// With __tredirect=false the expired session is reported as XML instead of a redirect, as
		// the 302 in actionWithoutSessionGoesToTheLandingPage shows without it.
		WebappServer.Response after = send("/ping.do?destination=EE&__tredirect=false", null, cookie);
		assertTrue(after.body, after.body.contains("<Message>Session expired</Message><Status>failed</Status>"));
	}

	@Test
	public void loginOnTheLocalRepositoryGoesToTheTargetPage() throws Exception {
		// This user logs in on the Workgroup repository backed by the empty temporary directory.
		String cookie = login("anna", "pw", "Workgroup");
		// the session's log-in answers the XML log-in
		WebappServer.Response xml = send("/servlet/LoginServlet", null, cookie);
		assertTrue(xml.body, xml.body.contains("<Status>Succeeded</Status>") && xml.body.contains("repositoryType\">Workgroup"));

		// A fresh post without a cookie that carries targetPage answers 200 with a link to that
		// page.
		WebappServer.Response r = send("/login.do", "loginpostback=true&userid=anna&password=pw&repositorytype=Workgroup"
				+ "&targetPage=/iportal/ping.do", null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("href=\"/iportal/ping.do?"));
	}

	@Test
	public void wrongPasswordShowsTheLoginErrorAndLogsNobodyIn() throws Exception {
		WebappServer.Response r = send("/login.do", "loginpostback=true&userid=Administrator&password=wrong&repositorytype=Enterprise", null);
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("id=\"error\"") && r.body.contains("password is not valid"));
		// the same for a log-in on the way to the administration pages
		WebappServer.Response admin = send("/login.do", "loginpostback=true&userid=Administrator&password=wrong&repositorytype=Enterprise&redirect=ipadmin", null);
		assertTrue(admin.body, admin.status == 200 && admin.body.contains("password is not valid"));
		// The cookie set by the failed login does not count as a logged-in session.
		WebappServer.Response ping = send("/ping.do?destination=EE&__tredirect=false", null, sessionCookie(r));
		assertTrue(ping.body, ping.body.contains("Session expired"));

		// The XML servlet reports a wrong password as Failed in its body.
		WebappServer.Response xml = send("/servlet/LoginServlet?userid=Administrator&password=wrong&repositorytype=Enterprise", null, null);
		assertTrue(xml.body, xml.body.contains("<Status>Failed</Status>"));
	}

	@Test
	public void actionWithoutSessionGoesToTheLandingPage() throws Exception {
		WebappServer.Response r = send("/ping.do?destination=EE", null, null);
		// With no session, an action redirects to the login page.
		assertEquals(302, r.status);
		assertTrue(r.location, r.location.contains("/iportal/login.do"));
		// after log-in the user goes back to the requested page
		WebappServer.Response back = send("/login.do", "loginpostback=true&userid=Administrator&password=&repositorytype=Enterprise",
				sessionCookie(r));
		assertTrue(back.body, back.body.contains("href=\"/iportal/ping.do?destination=EE"));
	}

	@Test
	public void pingWithoutDestinationAnswersAndXmlLoginSucceeds() throws Exception {
		// Without a destination, ping needs no session and answers for the portal itself.
		assertTrue(send("/ping.do", null, null).body.contains("Reply from Active Portal (127.0.0.1)"));
		WebappServer.Response xml = send("/servlet/LoginServlet?userid=Administrator&password=&repositorytype=Enterprise", null, null);
		assertTrue(xml.body, xml.body.contains("<Status>Succeeded</Status>"));
		// A successful XML login also opens a session and sets its cookie.
		assertNotNull(sessionCookie(xml));
	}

	@Test
	public void errorHandlerShowsTheMessageOfTheKey() throws Exception {
		// The error handler turns the key in error_key into its message text.
		assertTrue(send("/servlet/ErrorHandler?error_key=ERRMSG_LOGIN_FAILED", null, null).body.contains("The log-in failed."));
	}
}
