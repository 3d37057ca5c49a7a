package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.ajax.json.JsonRequest;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.CreateFolder;
import com.obvivio.schemas.DownloadFile;
import com.obvivio.schemas.ExecuteReport;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UploadFile;
import com.obvivio.test.FakeServlet;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;
import com.sun.net.httpserver.HttpServer;

/**
 * Cube view and drill to detail on a cube that the stand-in built from its profile's records, usage
 * data, the console link (refused: the stand-in's volume is locked out) and the JSON relay to a
 * local listener.
 */
public class CubeAndRelayJobsTest {

	private static final String CUBES = "/Home/administrator/Cubes";
	private static final String RECORDS = "Region,Product,Amount\nEast,Pens,10\nWest,Pens,20\nEast,Ink,5\n";

	private static WebappServer server;
	private static IdapiProxy proxy;
	private static String profileId;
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
		assertTrue(body, body.contains("name=\"cb4file\" value=\"/servlet/DownloadCube?&amp;name=" + URLEncoder.encode(CUBES + "/sales.cb4", "UTF-8")));
		assertTrue(body, body.contains("name=\"cgi-program-details\" value=\"/drilltodetail.do?&amp;id=" + profileId + "\""));
		assertTrue(body, body.contains("name=\"cgi-program-storage\" value=\"servlet/DBStore?&amp;id=" + profileId + "\""));
		assertTrue(body, body.contains("name=\"viewcubename\" value=\"" + profileId + "\""));
		// by id as well; nothing given is refused
		assertTrue(get("/viewcube.do?id=" + cubeId, admin()).contains("value=\"/servlet/DownloadCube?&amp;fileid=" + cubeId + "\""));
		assertTrue(get("/viewcube.do", admin()).contains("No cube was given."));
		String odbo = get("/viewcube.do?name=" + URLEncoder.encode(CUBES + "/sales.odp", "UTF-8"), admin());
		assertTrue(odbo, odbo.matches("(?s).*name=\"tunnel\" value=\"/servlet/ODBOTunnel\\?&amp;connectionHandle=[-0-9a-f]+&amp;name="
				+ CUBES + "/sales.odp\".*") && odbo.contains("name=\"Year\" value=\"2020\"") && !odbo.contains("cb4file"));
	}

	@Test
	public void drillToDetailExportsTheRecordsOfTheCell() throws Exception {
		String body = get("/drilltodetail.do?id=" + profileId + "&range=1&filter=" + URLEncoder.encode("Region=East", "UTF-8")
				+ "&datasourceformat=csv&ignored=x", admin());
		assertTrue(body, body.contains("<p id=\"outputType\">csv</p>"));
		String fileId = body.substring(body.indexOf("<p id=\"fileid\">") + 15, body.indexOf("</p>", body.indexOf("<p id=\"fileid\">")));
		DownloadFile download = new DownloadFile();
		download.setFileId(fileId);
		byte[] detail = proxy.getProxyPort().downloadFile(download).getContent().getContentData();
		assertEquals("Region,Product,Amount\nEast,Pens,10\nEast,Ink,5\n", new String(detail, "UTF-8"));
		// an unknown format has no extension and is refused before the run
		assertTrue(get("/drilltodetail.do?id=" + profileId + "&datasourceformat=pdf", admin()).contains("The cube has no parameters."));
	}

	@Test
	public void usageDataReportsTheStandInsFigures() throws Exception {
		String body = get("/servlet/DataUsageServlet", admin());
		assertTrue(body, body.contains("\\\"isLockout\\\":\\\"true\\\"") && body.contains("\\\"users\\\":"));
		assertEquals("null", get("/servlet/DataUsageServlet", null));
	}

	@Test
	public void consoleLinkIsRefusedWhileLockedOut() throws Exception {
		WebappServer.Response r = PortalSession.send(server, "/servlet/MCServlet?externalUrl="
				+ URLEncoder.encode("http://127.0.0.1:1/acadmin/console", "UTF-8"), null, admin());
		assertEquals(null, r.location);
		assertTrue(r.body, r.body.contains("The portal is locked out"));
	}

	@Test
	public void relayPassesARequestToTheListenerAndAnswersItsResponse() throws Exception {
		HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		listener.createContext("/echo", exchange -> {
			byte[] in = new byte[64];
			int n = exchange.getRequestBody().read(in);
			byte[] out = ("got " + new String(in, 0, n, "UTF-8") + " from " + exchange.getRequestHeaders().getFirst("X-Test"))
					.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(201, out.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(out);
			}
		});
		listener.start();
		try {
			int port = listener.getAddress().getPort();
			HttpServletRequest request = FakeServlet.proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getLocalName")
					? "127.0.0.1" : m.getName().equals("getLocalPort") ? Integer.valueOf(port) : null);
			Base64.Encoder b64 = Base64.getEncoder();
			String raw = "post&" + b64.encodeToString("http://elsewhere:8080/echo".getBytes("UTF-8")) + "&"
					+ b64.encodeToString("ping".getBytes("UTF-8")) + "&" + b64.encodeToString("X-Test: yes".getBytes("UTF-8"));
			JsonRequest relay = new JsonRequest("7", b64.encodeToString(raw.getBytes("UTF-8")), request);
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			relay.writeResponse(answer);
			relay.close();
			String json = answer.toString("UTF-8");
			assertTrue(json, json.contains("\"id\":\"7\"") && json.contains("\"status\":201")
					&& json.contains("\"responseText\":\"got ping from yes\""));
		} finally {
			listener.stop(0);
		}
	}
}
