/*
 * Covers the cube pages, the view store, cube download, tunnel, usage and console servlets, and
 * the JSON relay, through a WebappServer on SharedStandIn. Setup creates a Cubes folder and
 * uploads a .dp4 profile holding the RECORDS text and an .odp profile holding a design with a Year
 * parameter. It then runs the .dp4 profile with executeReport, which saves sales.cb4, and keeps
 * the profile's file id and the cube's object id. Most requests call admin() and so log in anew,
 * while the tunnel and relay tests reuse one cookie. Checks compare markup, exact servlet bodies
 * or status codes, and some read file details back through proxy.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.CreateFolder;
import com.obvivio.schemas.ExecuteReport;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.GetFileDetails;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UploadFile;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * Cube view and drill to detail on a cube that the stand-in built from its profile's records, usage
 * data, the console link (refused: the stand-in's volume is locked out); the cube viewer's view store,
 * cube file and tunnel; and the JSON relay of a request to the portal.
 */
public class CubeAndRelayJobsTest {

	private static final String CUBES = "/Home/administrator/Cubes";
	/**
	 * Three rows, two of them East; the drill test expects just the East rows, and download by
	 * cube id expects this text unchanged.
	 */
	private static final String RECORDS = "Region,Product,Amount\nEast,Pens,10\nWest,Pens,20\nEast,Ink,5\n";

	private static WebappServer server;
	private static IdapiProxy proxy;
	/**
	 * The .dp4 profile's file id, used in the viewer links, drill and view-store URLs.
	 */
	private static String profileId;
	/**
	 * The object id of the saved sales.cb4, used to view and download the cube by id.
	 */
	private static String cubeId;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		proxy = PortalSession.administrator(url);
		CreateFolder create = new CreateFolder();
		create.setWorkingFolderName("/Home/administrator");
		create.setFolderName("Cubes");
		TransactionOperation operation = new TransactionOperation();
		operation.setCreateFolder(create);
		Transaction transaction = new Transaction();
		transaction.setTransactionOperation(new TransactionOperation[] { operation });
		AdminOperation admin = new AdminOperation();
		admin.setTransaction(transaction);
		Administrate administrate = new Administrate();
		administrate.setAdminOperation(new AdminOperation[] { admin });
		proxy.getProxyPort().administrate(administrate);

		NewFile file = new NewFile();
		file.setName(CUBES + "/sales.dp4");
		Attachment attachment = new Attachment();
		attachment.setContentId("sales.dp4");
		attachment.setContentData(RECORDS.getBytes("UTF-8"));
		UploadFile upload = new UploadFile();
		upload.setNewFile(file);
		upload.setContent(attachment);
		profileId = proxy.getProxyPort().uploadFile(upload).getFileId();
		// an ODBO profile, read through the tunnel, with its report parameter
		file.setName(CUBES + "/sales.odp");
		attachment.setContentData(("<report xmlns=\"http://www.eclipse.org/birt/2005/design\"><parameters><scalar-parameter name=\"Year\">"
				+ "<property name=\"defaultValue\">2020</property></scalar-parameter></parameters></report>").getBytes("UTF-8"));
		proxy.getProxyPort().uploadFile(upload);
		// the profile builds its cube
		ExecuteReport build = new ExecuteReport();
		build.setInputFileId(profileId);
		NewFile cube = new NewFile();
		cube.setName(CUBES + "/sales.cb4");
		build.setRequestedOutputFile(cube);
		build.setSaveOutputFile(Boolean.TRUE);
		// The output is saved as sales.cb4, whose id the id-based tests use.
		cubeId = proxy.getProxyPort().executeReport(build).getObjectId();

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path, String cookie) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, null, cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static String admin() throws Exception {
		return PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	@Test
	public void cubeOpensInTheCubeViewWithItsProfileAndFile() throws Exception {
		String body = get("/viewcube.do?name=" + URLEncoder.encode(CUBES + "/sales.cb4", "UTF-8"), admin());
		// Attribute values show "&" escaped as &amp;; the cube name is URL-encoded the same way as
		// in the request.
		assertTrue(body, body.contains("name=\"cb4file\" value=\"/servlet/DownloadCube?&amp;name=" + URLEncoder.encode(CUBES + "/sales.cb4", "UTF-8")));
		assertTrue(body, body.contains("name=\"cgi-program-details\" value=\"/drilltodetail.do?&amp;id=" + profileId + "\""));
		assertTrue(body, body.contains("name=\"cgi-program-storage\" value=\"servlet/DBStore?&amp;id=" + profileId + "\""));
		assertTrue(body, body.contains("name=\"viewcubename\" value=\"" + profileId + "\""));
		// by id as well; nothing given is refused
		assertTrue(get("/viewcube.do?id=" + cubeId, admin()).contains("value=\"/servlet/DownloadCube?&amp;fileid=" + cubeId + "\""));
		assertTrue(get("/viewcube.do", admin()).contains("No cube was given."));
		String odbo = get("/viewcube.do?name=" + URLEncoder.encode(CUBES + "/sales.odp", "UTF-8"), admin());
		// (?s) lets "." match across lines; an .odp profile gets a tunnel link with a hex
		// connection handle and the Year default 2020, and no cb4file.
		assertTrue(odbo, odbo.matches("(?s).*name=\"tunnel\" value=\"/servlet/ODBOTunnel\\?&amp;connectionHandle=[-0-9a-f]+&amp;name="
				+ URLEncoder.encode(CUBES + "/sales.odp", "UTF-8") + "\".*") && odbo.contains("name=\"Year\" value=\"2020\"") && !odbo.contains("cb4file"));
	}

	@Test
	public void drillToDetailExportsTheRecordsOfTheCell() throws Exception {
		// Region=East keeps two of the three records; the extra ignored parameter does not change
		// the output.
		String body = get("/drilltodetail.do?id=" + profileId + "&range=1&filter=" + URLEncoder.encode("Region=East", "UTF-8")
				+ "&datasourceformat=csv&ignored=x", admin());
		assertTrue(body, body.contains("<p id=\"outputType\">csv</p>")
				&& body.contains("<pre id=\"detail\">Region,Product,Amount\nEast,Pens,10\nEast,Ink,5\n</pre>"));
		// an unknown format has no extension and is refused before the run
		assertTrue(get("/drilltodetail.do?id=" + profileId + "&datasourceformat=pdf", admin()).contains("The cube has no parameters."));
	}

	@Test
	public void usageDataReportsTheStandInsFigures() throws Exception {
		String body = get("/servlet/DataUsageServlet", admin());
		// The usage data is JSON nested inside a string, so its quotes appear escaped with a
		// backslash in the body.
		assertTrue(body, body.contains("\\\"isLockout\\\":\\\"true\\\"") && body.contains("\\\"users\\\":"));
		// Without a session cookie the servlet answers with the literal text null.
		assertEquals("null", get("/servlet/DataUsageServlet", null));
	}

	@Test
	public void consoleLinkIsRefusedWhileLockedOut() throws Exception {
		WebappServer.Response r = PortalSession.send(server, "/servlet/MCServlet?externalUrl="
				+ URLEncoder.encode("http://127.0.0.1:1/acadmin/console", "UTF-8"), null, admin());
		// No Location header means no redirect was sent.
		assertEquals(null, r.location);
		assertTrue(r.body, r.body.contains("The portal is locked out"));
	}

	@Test
	public void viewStoreSavesAViewAndListsIt() throws Exception {
		String name = CUBES + "/Caf\\u00e9";
		// The length field is four hex digits: 3 for the dots plus the name with the escape
		// counted as one character. That gives 35 - 5 + 3 = 33, written as 0021.
		String record = "P0" + String.format("%04x", name.length() - 5 + 3) + "..." + name + "rows=Region;cols=Product";
		String store = "/servlet/DBStore?id=" + profileId;
		// add_report answers with the saved path, with .cvw appended and the escape decoded.
		assertEquals(CUBES + "/Caf\u00e9.cvw", get(store + "&comm=add_report&value=" + URLEncoder.encode(record, "UTF-8"), admin()));
		assertEquals(CUBES + "/Caf\u00e9\trows=Region;cols=Product\n", get(store + "&comm=get_reports", admin()));
		// add_report without a value is refused with 400.
		assertEquals(400, PortalSession.send(server, store + "&comm=add_report", null, admin()).status);
	}

	@Test
	public void viewStoreSavesAnAViewSharedAndAPViewPrivate() throws Exception {
		String store = "/servlet/DBStore?id=" + profileId;
		for (String type : new String[] { "A", "P" }) {
			String name = CUBES + "/view" + type;
			// Without an escape, the length is simply the name length plus 3.
			String record = type + "0" + String.format("%04x", name.length() + 3) + "..." + name + "rows=Region";
			get(store + "&comm=add_report&value=" + URLEncoder.encode(record, "UTF-8"), admin());
			GetFileDetails details = new GetFileDetails();
			details.setFileName(name + ".cvw");
			// A record starting with A is saved shared and one starting with P is saved private.
			assertEquals("A".equals(type) ? FileAccess.Shared : FileAccess.Private,
					proxy.getProxyPort().getFileDetails(details).getFile().getAccessType());
		}
	}

	@Test
	public void cubeFileIsDownloadedByNameOrId() throws Exception {
		PortalSession.upload(proxy, CUBES + "/upload.cb4", "Region,Amount\nNorth,3\n");
		// A cube uploaded directly comes back byte for byte by name.
		assertEquals("Region,Amount\nNorth,3\n", get("/servlet/DownloadCube?name=" + URLEncoder.encode(CUBES + "/upload.cb4", "UTF-8"), admin()));
		assertEquals(RECORDS, get("/servlet/DownloadCube?fileid=" + cubeId, admin()));
		// Without a session cookie the download answers 401.
		assertEquals(401, PortalSession.send(server, "/servlet/DownloadCube?fileid=" + cubeId, null, null).status);
	}

	@Test
	public void tunnelOpensAndClosesAConnection() throws Exception {
		String cookie = admin();
		// Opening a connection returns a handle made of hex digits and dashes.
		String handle = get("/servlet/ODBOTunnel?openConnection=true", cookie);
		assertTrue(handle, handle.matches("[-0-9a-f]+"));
		// The first request with the handle echoes it back; the test expects a second use of the
		// same handle to fail with 500.
		assertEquals(handle, get("/servlet/ODBOTunnel?connectionHandle=" + handle, cookie));
		assertEquals(500, PortalSession.send(server, "/servlet/ODBOTunnel?connectionHandle=" + handle, null, cookie).status);
	}

	@Test
	public void relayAnswersTheRelayedRequestAsJson() throws Exception {
		String cookie = admin();
		Base64.Encoder b64 = Base64.getEncoder();
		// Relay request: the method "get", the Base64 target URL, an empty field between "&&", and
		// a Base64 JSESSIONID header made from the cookie value after '='.
		String raw = "get&" + b64.encodeToString(server.url("/servlet/DownloadCube?fileid=" + cubeId).getBytes("UTF-8")) + "&&"
				+ b64.encodeToString(("JSESSIONID: " + cookie.substring(cookie.indexOf('=') + 1)).getBytes("UTF-8"));
		// The whole request is Base64-encoded again and URL-encoded, since Base64 output can
		// contain + / and =. No cookie is sent, so the session reaches the target only through the
		// relayed header.
		String json = get("/servlet/JsonRelayServlet?id=7&request=" + URLEncoder.encode(b64.encodeToString(raw.getBytes("UTF-8")), "UTF-8"), null);
		// The relayed body comes back as a JSON string, with each newline escaped as \n.
		assertTrue(json, json.contains("\"id\":\"7\"") && json.contains("\"status\":200")
				&& json.contains("\"responseText\":\"" + RECORDS.replace("\n", "\\n") + "\""));
	}
}
