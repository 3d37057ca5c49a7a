/*
 * Starts one web application server for the whole class, over a temporary repository that holds a
 * single app folder with a design and a stylesheet, then logs in once to get a session cookie. The
 * server and cookie are static and shared by every test. One test checks the JSON of a named
 * screen, its HTML and the rows of its data view, then the reply for an unknown screen. Another
 * checks that a request without a cookie gets the login form. A third opens a screen under a
 * session id and then fetches the app's files under that same id.
 */
package com.obvivio.infoapp.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Info apps over HTTP: a screen of an app of the local repository as JSON with its data view, and
 * the files of the app.
 */
public class InfoAppJobsTest {

	/**
	 * The scripted data set yields two rows, traced from its fetch method: n=0 gives Ann with
	 * 10*(0+1)=10, n=1 gives Bob with 20, and n=2 returns false. The table named home is bound to
	 * it. The label outside the table holds the text that the screen test expects not to see.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\">"
			+ "<data-sources><script-data-source name=\"src\"/></data-sources><data-sets>"
			+ "<script-data-set name=\"orders\"><list-property name=\"resultSetHints\">"
			+ "<structure><property name=\"position\">1</property><property name=\"name\">CUSTOMER</property><property name=\"dataType\">string</property></structure>"
			+ "<structure><property name=\"position\">2</property><property name=\"name\">AMOUNT</property><property name=\"dataType\">integer</property></structure>"
			+ "</list-property><property name=\"dataSource\">src</property>"
			+ "<method name=\"open\"><![CDATA[n = 0; names = ['Ann', 'Bob'];]]></method>"
			+ "<method name=\"fetch\"><![CDATA[if (n >= names.length) return false; row['CUSTOMER'] = names[n]; row['AMOUNT'] = 10 * (n + 1); n++; return true;]]></method>"
			+ "</script-data-set></data-sets><body><label name=\"other\"><text-property name=\"text\">Elsewhere</text-property></label>"
			+ "<table name=\"home\"><property name=\"dataSet\">orders</property><list-property name=\"boundDataColumns\">"
			+ "<structure><property name=\"name\">CUSTOMER</property><expression name=\"expression\">dataSetRow[\"CUSTOMER\"]</expression><property name=\"dataType\">string</property></structure>"
			+ "</list-property><column/><detail><row><cell><data><property name=\"resultSetColumn\">CUSTOMER</property></data></cell></row></detail></table>"
			+ "</body></report>";

	private static WebappServer server;
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		File repository = Files.createTempDirectory("repo").toFile();
		File app = new File(repository, "Apps/sales");
		app.mkdirs();
		// The stored names carry a ;1 suffix, while the requests below name main.rptdesign and
		// app.css without it.
		Files.write(new File(app, "main.rptdesign;1").toPath(), DESIGN.getBytes("UTF-8"));
		Files.write(new File(app, "app.css;1").toPath(), "h1 { color: red }".getBytes("UTF-8"));
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", "http://127.0.0.1:" + SharedStandIn.get().getPort());
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
		// Every request except the one in the no-session test sends this cookie.
		cookie = PortalSession.login(server, "anna", "pw", "Workgroup");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void aScreenComesBackAsJsonWithItsDataView() throws Exception {
		WebappServer.Response r = server.request("/infoapp?__ivsessionid=s1&__appname=/Apps/sales&__design=main.rptdesign&__screenname=home",
				"GET", null, null, cookie);
		// The body is the assertion message, so a failed status shows the server's reply.
		assertEquals(r.body, 200, r.status);
		JSONObject screen = JSONObject.fromObject(r.body);
		assertEquals("home", screen.getString("screen"));
		assertTrue(r.body, screen.getString("html").contains("Bob"));
		// Elsewhere is only in the label outside table home, so its absence shows that only the
		// named screen was rendered.
		assertFalse(r.body, screen.getString("html").contains("Elsewhere"));
		JSONObject view = screen.getJSONArray("dataViews").getJSONObject(0);
		assertEquals("orders", view.getString("name"));
		// These rows follow from the fetch trace on the design: [Ann, 10] and [Bob, 20].
		assertEquals("[[\"Ann\",10],[\"Bob\",20]]", view.getJSONArray("rows").toString());
		// For a screen name the design lacks, only the message in the body is checked, not the
		// status.
		r = server.request("/infoapp?__ivsessionid=s1&__appname=/Apps/sales&__design=main.rptdesign&__screenname=nothing",
				"GET", null, null, cookie);
		assertTrue(r.body, r.body.contains("The design has no screen nothing"));
	}

	@Test
	public void withoutSessionTheLogInPageShows() throws Exception {
		// This request has neither a cookie nor a session id.
		WebappServer.Response r = server.request("/infoapp?__appname=/Apps/sales&__screenname=home", "GET", null, null, null);
		assertTrue(r.body, r.status == 200 && r.body.contains("name=\"userid\""));
	}

	@Test
	public void aResourceOfTheAppComesBackWithItsBytesAndAMissingOneGives404() throws Exception {
		// Opens a screen of the app under session id s2 before the resource requests, which name
		// only that id and not the app.
		server.request("/infoapp?__ivsessionid=s2&__appname=/Apps/sales&__design=main.rptdesign&__screenname=home",
				"GET", null, null, cookie);
		WebappServer.Response r = server.request("/infoappresource/app.css?__ivsessionid=s2", "GET", null, null, cookie);
		assertEquals(200, r.status);
		assertEquals("h1 { color: red }", r.body);
		// A file the app folder does not hold answers 404.
		assertEquals(404, server.request("/infoappresource/none.css?__ivsessionid=s2", "GET", null, null, cookie).status);
	}
}
