package com.obvivio.mashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * The dashboard page and the dashboard's internal queries through the running webapp, logged in
 * on the report server stand-in.
 */
public class DashboardJobsTest {

	/**
	 * Path of the personal dashboard that every SOAP operation here addresses.
	 */
	private static final String PERSONAL = "/Home/administrator/Dashboard.dashboard";

	private static WebappServer server;
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", "http://127.0.0.1:" + SharedStandIn.get().getPort());
		// The temp folder setting points at the JVM's temp directory.
		parameters.put("TEMP_FOLDER_LOCATION", System.getProperty("java.io.tmpdir"));
		server = new WebappServer().start(parameters);
		// Logs in with an empty password as the enterprise administrator; the cookie is used for
		// every request except those of withoutSessionThePageSendsToLogIn.
		cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Posts an internal query and fails the test on any status other than 200, answering the body.
	 */
	private static String internal(String xml) throws Exception {
		WebappServer.Response r = server.request("/dashboard", "POST", "text/xml", xml.getBytes("UTF-8"), cookie,
				"request-type", "internal");
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/** Runs a dashboard operation on the personal dashboard over SOAP; answers the response. */
	private static WebappServer.Response send(String operator, String oprands) throws Exception {
		// Operands are inserted as given, so callers build them with oprand; an empty string sends
		// an operation with no operands.
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<GetDashboardUpdatedObjects xmlns=\"http://schemas.eclipse.org/birt\"><Operation><Operator>" + operator
				+ "</Operator>" + oprands + "</Operation></GetDashboardUpdatedObjects></soapenv:Body></soapenv:Envelope>";
		return server.request("/dashboard?__design=" + PERSONAL, "POST", "text/xml; charset=utf-8",
				xml.getBytes("UTF-8"), cookie, "request-type", "soap", "SOAPAction", "\"\"");
	}

	/**
	 * Same as send, but fails the test unless the status is 200.
	 */
	private static String soap(String operator, String oprands) throws Exception {
		WebappServer.Response r = send(operator, oprands);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/**
	 * Builds one operand element; name and value are not XML-escaped.
	 */
	private static String oprand(String name, String value) {
		return "<Oprand><Name>" + name + "</Name><Value>" + value + "</Value></Oprand>";
	}

	@Test
	public void personalDashboardIsCreatedEditedAndReset() throws Exception {
		// The first page visit creates the personal dashboard, and the file then exists on the
		// server.
		WebappServer.Response r = PortalSession.send(server, "/dashboard", null, cookie);
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains(">" + PERSONAL + "<"));
		assertTrue(r.body, r.body.contains("id=\"json\"") && r.body.contains("activeTab"));
		assertTrue(internal("<GetFileDetails><FileName>" + PERSONAL + "</FileName></GetFileDetails>")
				.contains("<Result>Success</Result>"));

		// Adding a tab from a design gives two tabs; importing the dashboard's own tabs then
		// doubles them to four.
		String json = soap("AddTab", oprand("design", "/Home/administrator/Sales.rptdesign"));
		assertTrue(json, json.contains("title&quot;:&quot;Sales") && json.contains("NumOfTabs&quot;:&quot;2"));
		json = soap("ImportTabs", oprand("dashboard", PERSONAL));
		assertTrue(json, json.contains("NumOfTabs&quot;:&quot;4"));
		assertTrue(soap("GetDashboard", "").contains("NumOfTabs&quot;:&quot;4"));

		r = PortalSession.send(server, "/options.do", null, cookie);
		assertTrue(r.body, r.status == 200 && r.body.contains("id=\"skin\""));
		// Saving the options with resetPersonalDashboard removes the dashboard file, so the file
		// query fails and the next visit shows a new default dashboard titled Dashboard.
		r = PortalSession.send(server, "/options/save.do", "save=true&fromDashboard=true&previousTab=dashboard"
				+ "&selectedTab=dashboard&resetPersonalDashboard=true", cookie);
		assertTrue(r.body, r.status < 400);
		assertTrue(internal("<GetFileDetails><FileName>" + PERSONAL + "</FileName></GetFileDetails>")
				.contains("<Result>Failed</Result>"));
		r = PortalSession.send(server, "/dashboard", null, cookie);
		assertTrue(r.body, r.body.contains("id=\"json\"") && r.body.contains("title&quot;:&quot;Dashboard&quot;"));
	}

	@Test
	public void aReportletGadgetShowsInTheDashboard() throws Exception {
		// The page visit makes sure the personal dashboard exists before gadgets are added.
		assertEquals(200, PortalSession.send(server, "/dashboard", null, cookie).status);
		String json = soap("AddReportletGadget", oprand("Url", "/Home/administrator/Sales.rptdesign")
				+ oprand("Bookmark", "chart1") + oprand("Title", "Sales chart"));
		assertTrue(json, json.contains("builderType&quot;:&quot;reportlet") && json.contains("Sales chart")
				&& json.contains("targetBookmark&quot;:&quot;chart1"));
		assertTrue(soap("GetDashboard", "").contains("Sales chart"));
	}

	@Test
	public void anEmbeddedPageGadgetIsAddedEditedAndRemoved() throws Exception {
		assertEquals(200, PortalSession.send(server, "/dashboard", null, cookie).status);
		String json = soap("AddEmbeddedGadget", oprand("Title", "Weather page") + oprand("GadgetContentType", "url")
				+ oprand("TextContent", "http://127.0.0.1/weather"));
		// The numeric gadget name just before the "Weather page" title identifies the gadget for
		// editing and removal.
		Matcher m = Pattern.compile("name&quot;:(\\d+),&quot;title&quot;:&quot;Weather page").matcher(json);
		assertTrue(json, m.find() && json.contains("TextHandleContent&quot;:&quot;http://127.0.0.1/weather"));
		json = soap("EditEmbeddedGadget", oprand("gadget", m.group(1)) + oprand("Title", "News page")
				+ oprand("TextContent", "http://127.0.0.1/news"));
		assertTrue(json, json.contains("News page") && json.contains("127.0.0.1/news") && !json.contains("Weather page"));
		soap("RemoveGadget", oprand("gadget", m.group(1)));
		assertFalse(soap("GetDashboard", "").contains("News page"));
		// An operator the servlet does not know fails with status 500 and names the operator.
		WebappServer.Response r = send("RenameTab", "");
		assertTrue(r.body, r.status == 500 && r.body.contains("Unknown operator: RenameTab"));
	}

	@Test
	public void sharedTabsAreListedAndImportedWithTheirGadgets() throws Exception {
		assertEquals(200, PortalSession.send(server, "/dashboard", null, cookie).status);
		soap("AddReportletGadget", oprand("Url", "/Home/administrator/Sales.rptdesign") + oprand("Title", "Shared chart"));
		String tabs = soap("GetSharedTabs", oprand("dashboard", PERSONAL));
		assertTrue(tabs, tabs.contains("Target>SharedTabs<") && tabs.contains("Shared chart")
				&& tabs.contains("dashboardDesign&quot;:&quot;" + PERSONAL));
		String json = soap("ImportTabs", oprand("dashboard", PERSONAL));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of matches; for example, "a Shared chart b Shared chart" splits into three parts,
		// meaning two copies: the gadget and its imported copy.
		assertEquals(json, 2, json.split("Shared chart", -1).length - 1);
	}

	@Test
	public void selectUsersListsTheUsers() throws Exception {
		String body = internal("<SelectUsers><Name>*</Name></SelectUsers>");
		assertTrue(body, body.contains("<Result>Success</Result>") && body.contains("<Name>Administrator</Name>"));
	}

	@Test
	public void aMissingDashboardFileIsReported() throws Exception {
		WebappServer.Response r = PortalSession.send(server, "/dashboard?__design=/Home/administrator/none.dashboard", null, cookie);
		// A missing design is reported in the page's error element rather than by status.
		assertTrue(r.body, r.body.contains("id=\"error\">Dashboard error 24014"));
	}

	@Test
	public void withoutSessionThePageSendsToLogIn() throws Exception {
		WebappServer.Response r = PortalSession.send(server, "/dashboard", null, null);
		assertEquals(302, r.status);
		// Takes a fresh session cookie from the login page, fails a login with it, and checks that
		// this session still gets sent to the login page.
		String failed = PortalSession.sessionCookie(PortalSession.send(server, "/login.do", null, null));
		PortalSession.send(server, "/login.do", "loginpostback=true&userid=Administrator&password=wrong&repositorytype=Enterprise", failed);
		r = PortalSession.send(server, "/dashboard", null, failed);
		assertTrue(r.status + " " + r.location, r.status == 302 && r.location.endsWith("/iportal/login.do"));
	}
}
