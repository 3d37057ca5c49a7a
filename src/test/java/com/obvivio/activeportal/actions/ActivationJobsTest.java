/*
 * Starts one webapp server for the whole class, with the report server, provisioning, activation
 * and usage-log URLs all on the SharedStandIn server, and stops it at the end, deleting the
 * licence file and a .bak copy beside it. Most tests post forms through PortalSession and look for
 * fragments of the returned HTML or JSON. The single sign-on and usage-log tests instead drive
 * AcSAMLSSOClient and LoginHandler directly on a FakeServlet request. All tests share the one
 * server and the one licence file.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.license.LicenseManager;
import com.obvivio.iportal.utils.SingleLogoutHandlerImpl;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.sso.saml.client.AcSAMLSSOClient;
import com.obvivio.test.FakeServlet;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

import stubs.saml.IdentityProviderStandIn;

/**
 * Activation status, activation, reactivation, the SSO log-in's licence gate and the licence upload,
 * through the running webapp, on the report server stand-in, whose provisioning port and activation
 * service refuse every activation code; what lies behind the gates (single sign-on, the usage log of
 * an activation code), by direct calls.
 */
public class ActivationJobsTest {

	/**
	 * The licence file in the webapp's source folder; the upload test reads it back and stop()
	 * deletes it.
	 */
	private static final File LICENSE = new File("src/main/webapp" + LicenseManager.LICENSE_FILE);

	private static WebappServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Every service URL points at the same SharedStandIn server and differs only by path.
		String standIn = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", standIn);
		parameters.put("PROVISION_URL", standIn + "/provisioning");
		parameters.put("ACTIVATION_SERVICE_URL", standIn + "/activation");
		parameters.put("USAGE_LOG_URL", standIn + "/ux/");
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// The licence file and its .bak sibling are removed after the server stops, so a later run
		// finds neither.
		LICENSE.delete();
		new File(LICENSE.getPath() + ".bak").delete();
	}

	/**
	 * Fails the test, with the body as message, on any status but 200; otherwise returns the body.
	 */
	private static String post(String path, String form) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, form, null);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	@Test
	public void statusCheckAndReactivationReportNotActivated() throws Exception {
		// The JSON goes URL-encoded in the data field; since the server refuses AC-1, the servlet
		// answers status error with errorKey 5001.
		String status = post("/servlet/ActivationStatusServlet", "data=" + URLEncoder.encode("{\"activationCode\":\"AC-1\"}", "UTF-8"));
		assertTrue(status, status.contains("\"status\":\"error\"") && status.contains("\"errorKey\":\"5001\""));
		// reactivation stops the Platform service first, then the server refuses the code all the same
		status = post("/servlet/ActivationStatusServlet", "data="
				+ URLEncoder.encode("{\"activationCode\":\"AC-1\",\"reactivation\":\"true\"}", "UTF-8"));
		assertTrue(status, status.contains("\"status\":\"error\"") && status.contains("\"errorKey\":\"5001\""));
		// The reactivation page must show the reactivationError element and post back to itself
		// with reactivate=true.
		String page = post("/checkactivatestatus.do?reactivate=true", "activationCode=AC-1");
		assertTrue(page, page.contains("id=\"reactivationError\"") && page.contains("checkactivatestatus.do?reactivate=true"));
	}

	@Test
	public void activationIsRefusedWithTheServiceError() throws Exception {
		String page = post("/activate.do", "activationCode=AC-1");
		assertTrue(page, page.contains("<p id=\"error\">The activation code is not valid for this product.</p>"));
		// A code of "+" decodes to a space in a form body, so the blank-code message is expected.
		assertTrue(post("/activate.do", "activationCode=+").contains("Enter an activation code."));
	}

	@Test
	public void ssoLoginWithTheLicenceGateLandsOnTheActivationPageAndLogoutEndsTheSession() throws Exception {
		// No form and no single sign-on session: the licence gate serves the activation page,
		// whose form posts to /iportal/activate.do.
		String page = PortalSession.send(server, "/ssologin.do", null, null).body;
		assertTrue(page, page.contains("<h1>Activation</h1>") && page.contains("action=\"/iportal/activate.do\""));
		// without a single sign-on session, the SSO log-out ends the session and goes to the portal's start
		WebappServer.Response out = PortalSession.send(server, "/ssologout.do?fromActivation=true", null, null);
		// A 302 whose Location ends in /iportal shows the log-out redirected instead of rendering
		// a page.
		assertEquals(302, out.status);
		assertTrue(out.location, out.location.endsWith("/iportal"));
	}

	@Test
	public void singleSignOnLogsInTheAssertedUserAndLogsOutWithoutAnAuthId() throws Exception {
		// behind the SSO log-in's licence gate: the SAML client signs in at the identity provider stand-in
		IdentityProviderStandIn idp = new IdentityProviderStandIn("Administrator");
		idp.start(0);
		AcSAMLSSOClient client = AcSAMLSSOClient.getInstance();
		client.init(null, "http://127.0.0.1:" + idp.getPort() + "/saml", new SingleLogoutHandlerImpl());
		FakeServlet fake = new FakeServlet();
		final String[] location = new String[1];
		// The response proxy records only the last sendRedirect target; every other call returns
		// null and leaves location unchanged.
		HttpServletResponse response = FakeServlet.proxy(HttpServletResponse.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				location[0] = m.getName().equals("sendRedirect") ? (String) a[0] : location[0];
				return null;
			}
		});
		// No SAMLart yet, so authenticate stores a request id in the session and redirects to the
		// sign-on URL with the deflated AuthnRequest.
		client.authenticate(fake.request, response, null);
		HttpURLConnection signOn = (HttpURLConnection) new URL(location[0]).openConnection();
		// Redirects are not followed, so the identity provider's Location header, which carries
		// the artifact back, can be read.
		signOn.setInstanceFollowRedirects(false);
		String back = signOn.getHeaderField("Location");
		// Everything after "SAMLart=" (8 characters) to the end of the Location is URL-decoded and
		// taken as the artifact.
		fake.params("SAMLart", URLDecoder.decode(back.substring(back.indexOf("SAMLart=") + 8), "UTF-8"));
		// With SAMLart set, authenticate resolves it over SOAP, matches InResponseTo against the
		// stored request id and puts the NameID in the session as ssiAuthResponse.
		client.authenticate(fake.request, response, null);
		// the single sign-on session logs in the asserted user, not the one typed
		fake.params("userid", "nobody", "password", "");
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(fake.request);
		// A null result from authenticate is what the test counts as success.
		assertNull(new LoginHandler().authenticate(bean, true));
		assertEquals("Administrator", bean.getUserInfoBeanFromSession().getUserid());
		// A null authId sends an empty AuthId in the LogoutRequest; the finally block still logs
		// the session out and redirects, so location ends as /iportal.
		client.singleLogout(null, "/iportal", fake.request, response);
		assertEquals("/iportal", location[0]);
		idp.stop();
	}

	@Test
	public void logInPostsAUsageRecordOfTheSessionsActivationCode() throws Exception {
		// behind the licence gate: the session holds an activation code, as the SSO log-in keeps it
		FakeServlet fake = new FakeServlet();
		// Setting the session attribute directly skips the licence gate that would otherwise put
		// it there.
		fake.sessionAttributes.put("activationCode", "AC-LOG");
		fake.params("userid", "Administrator", "password", "");
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(fake.request);
		assertNull(new LoginHandler().authenticate(bean, true));
		String record = null;
		// The record may arrive after authenticate returns, so the test polls up to 100 times at
		// 50 ms, about five seconds, for a record starting with acode=AC-LOG&.
		for (int i = 0; record == null && i < 100; i++) {
			Thread.sleep(50);
			for (String posted : SharedStandIn.get().getUsageRecords()) {
				// The prefix skips records posted by other tests; the last match wins.
				record = posted.startsWith("acode=AC-LOG&") ? posted : record;
			}
		}
		// String.valueOf keeps the failure message printable when no record came.
		assertTrue(String.valueOf(record), record != null && record.endsWith("&comp=iportal&activity=login"));
	}

	@Test
	public void licenceUploadWritesTheLicenceFileAndAnEmptyOneIsRejected() throws Exception {
		byte[] licence = "<license options=\"SV\"/>".getBytes("UTF-8");
		String page = upload(licence);
		// The page names the licence file without its first character, followed by a full stop.
		assertTrue(page, page.contains("id=\"uploaded\"") && page.contains(LicenseManager.LICENSE_FILE.substring(1) + "."));
		assertArrayEquals(licence, Files.readAllBytes(LICENSE.toPath()));
		// an unverifiable licence grants nothing
		assertTrue(LicenseManager.getSupportedOptions().isEmpty());

		// An upload with no content and no filename is refused and leaves the earlier file as it
		// was, which the second byte comparison checks.
		page = upload(new byte[0]);
		assertTrue(page, page.contains("No file was uploaded."));
		assertArrayEquals(licence, Files.readAllBytes(LICENSE.toPath()));
	}

	/**
	 * Builds the multipart body by hand with boundary B: one part named theFile, filename
	 * licence.xml when there is content and none otherwise, then the closing --B--.
	 */
	private static String upload(byte[] content) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--B\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"" + (content.length == 0 ? "" : "licence.xml")
				+ "\"\r\nContent-Type: text/xml\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write("\r\n--B--\r\n".getBytes("UTF-8"));
		// The upload goes straight to server.request with a content type naming the same boundary
		// B.
		WebappServer.Response r = server.request("/fileupload.do?licenseupload=true", "POST", "multipart/form-data; boundary=B",
				body.toByteArray(), null);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}
}
