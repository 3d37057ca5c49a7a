/*
 * Covers user options and profile, the skin manager and editor, mobile subscriptions and the
 * bookmark picker through the webapp. Setup creates a second user and uploads a design with one
 * bookmarked label plus a text file straight to the report server. It then starts the webapp and
 * logs in as Administrator. proxy stays open so tests can write user preferences without the
 * webapp and then see how the webapp reads them. The skin test changes files in the source tree
 * and restores them in a finally block.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.CreateUser;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.User;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * Profile and password (JSON), the skin manager and editor, mobile subscriptions (whose adding the
 * never-activated server's lockout refuses) and the bookmark picker, through the running webapp.
 */
public class OptionsSkinsMobileJobsTest {

	/**
	 * Resolved against the working directory, so tests must run from the project root. The skin
	 * test writes the default skin into this file and puts its bytes back afterwards.
	 */
	private static final File SKIN_ACCESS = new File("src/main/webapp/WEB-INF/config/skinaccess.xml");
	/**
	 * A clone creates its folder here, and a delete must remove it.
	 */
	private static final File SKINS = new File("src/main/webapp/iportal/activePortal/skins");
	/**
	 * The label's bookmark expression evaluates to "top", the one bookmark the picker should list.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.23\"><body>"
			+ "<label name=\"Title\"><expression name=\"bookmark\">\"top\"</expression>"
			+ "<text-property name=\"text\">Hello</text-property></label></body></report>";

	/**
	 * Kept past setup so tests can set user preferences directly.
	 */
	private static IdapiProxy proxy;
	private static WebappServer server;
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		proxy = PortalSession.administrator(url);
		User carol = new User();
		carol.setName("carol");
		carol.setPassword("pw");
		CreateUser create = new CreateUser();
		create.setUser(carol);
		TransactionOperation step = new TransactionOperation();
		step.setCreateUser(create);
		Transaction transaction = new Transaction();
		transaction.setTransactionOperation(new TransactionOperation[] { step });
		AdminOperation operation = new AdminOperation();
		operation.setTransaction(transaction);
		Administrate request = new Administrate();
		request.setAdminOperation(new AdminOperation[] { operation });
		proxy.getProxyPort().administrate(request);
		PortalSession.upload(proxy, "/Home/administrator/marks.rptdesign", DESIGN);
		PortalSession.upload(proxy, "/Home/administrator/notes.txt", "notes");
		server = new WebappServer().start(Collections.singletonMap("SERVER_DEFAULT", url));
		cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
	}


	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static WebappServer.Response send(String path, String form, String session) throws Exception {
		return PortalSession.send(server, path, form, session);
	}

	private static String get(String path) throws Exception {
		WebappServer.Response r = send(path, null, cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * A GET opens a fresh session, and the credentials are posted in it. Only a 302 to
	 * getfolderitems.do counts as success; && skips location when the status is anything else.
	 */
	private static boolean canLogIn(String user, String password) throws Exception {
		String session = PortalSession.sessionCookie(send("/login.do", null, null));
		WebappServer.Response r = send("/login.do", "loginpostback=true&userid=" + user + "&password=" + password
				+ "&repositorytype=Enterprise", session);
		return r.status == 302 && r.location.contains("/getfolderitems.do");
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() throws Exception {
		// The profile is changed in the second user's own session.
		String carol = PortalSession.login(server, "carol", "pw", "Enterprise");
		// The JSON is left open; each call appends the old password (existingPassword), the new
		// one (currentPassword) and the closing brace.
		String data = "{\"email\":\"carol@example.com\",\"timeZone\":\"Europe/Paris\",\"language\":\"en_US\",";
		WebappServer.Response r = send("/servlet/UserProfileServlet", "operation=UpdateData&data="
				+ enc(data + "\"existingPassword\":\"wrong\",\"currentPassword\":\"secret\"}"), carol);
		// A wrong old password answers with an exception entry, and the new password then fails to
		// log in.
		assertTrue(r.body, r.body.contains("\"exception\""));
		assertFalse(canLogIn("carol", "secret"));

		r = send("/servlet/UserProfileServlet", "operation=UpdateData&data="
				+ enc(data + "\"existingPassword\":\"pw\",\"currentPassword\":\"secret\"}"), carol);
		assertTrue(r.body, r.body.contains("\"success\""));
		// With the right old password the change applies, and the new password logs in.
		assertTrue(canLogIn("carol", "secret"));
		r = send("/servlet/UserProfileServlet", "operation=GetData", carol);
		assertTrue(r.body, r.body.contains("\"timeZone\":\"Europe/Paris\"") && r.body.contains("carol@example.com"));
	}

	@Test
	public void savedSettingsAreTheSessionsAtLogIn() throws Exception {
		String page = get("/options.do");
		// Before any preference is saved, the session uses the classic skin.
		assertTrue(page, page.contains("<p id=\"skin\">classic</p>"));
		// as the options page and the profile save them
		String[][] saved = { { "skin", "treeview" }, { "view", "Details" }, { "locale", "de_DE" }, { "timezone", "Asia/Tokyo" },
				{ "dashboardTemplateType", "file" }, { "dashboardTemplatePath", "/Home/administrator/mine.dashboard" } };
		NameValuePair[] pairs = new NameValuePair[saved.length];
		for (int i = 0; i < saved.length; i++) {
			pairs[i] = new NameValuePair();
			pairs[i].setName(saved[i][0]);
			pairs[i].setValue(saved[i][1]);
		}
		SetUserPreference preference = new SetUserPreference();
		preference.setPreference(new ArrayOfNameValuePair(pairs));
		// The call names no user; the check below shows that the preferences reach Administrator,
		// the proxy's user.
		proxy.getProxyPort().setUserPreference(preference);

		// A new login is needed because the settings are read into the session when it starts.
		WebappServer.Response r = send("/options.do", null, PortalSession.login(server, "Administrator", "", "Enterprise"));
		assertTrue(r.body, r.body.contains("<p id=\"skin\">treeview</p>") && r.body.contains("<p id=\"view\">Details</p>")
				&& r.body.contains("/Home/administrator/mine.dashboard"));
		// Locale and time zone come back as cookies, with the "/" in the zone URL-encoded.
		assertTrue(r.cookies.toString(), r.cookies.toString().contains("locale=de_DE") && r.cookies.toString().contains("timezone=Asia%2FTokyo"));
	}

	@Test
	public void skinIsCopiedEditedMadeDefaultAndDeleted() throws Exception {
		// skinaccess.xml is backed up before the test changes it.
		byte[] access = Files.readAllBytes(SKIN_ACCESS.toPath());
		try {
			String page = get("/skinmanager.do");
			assertTrue(page, page.contains("id=\"skin-classic\"") && page.contains("id=\"skin-treeview\""));
			page = get("/skinmanager.do?operation=clone&skin1=classic&skin2=");
			// An empty clone name is refused with its prompt key as the error title.
			assertTrue(page, page.contains("title=\"skincustomization.jsprompt.clonenameerror\""));

			page = get("/skinmanager.do?operation=clone&skin1=classic&skin2=Mine");
			assertFalse(page, page.contains("id=\"error\""));
			// A new skin's description starts as its name, and it is neither default nor public.
			assertTrue(page, page.contains("<tr id=\"skin-Mine\"><td class=\"name\">Mine</td><td class=\"description\">Mine</td>"
					+ "<td class=\"default\">false</td><td class=\"public\">false</td>"));
			assertTrue(new File(SKINS, "Mine/skinconfig.xml").isFile());

			page = get("/skineditor.do?name=Mine");
			assertTrue(page, page.contains("value=\"Mine\"") && page.contains("title=\"Treeview volume icon\""));
			// No name is sent; apply works on the skin the editor loaded into the session.
			page = send("/skineditor.do", "command=apply&description=" + enc("My own skin"), cookie).body;
			assertTrue(page, page.contains("value=\"My own skin\""));
			// reload reads the skin again, so the new description must have been saved, not only
			// kept in the session.
			page = get("/skineditor.do?name=Mine&command=reload");
			assertTrue(page, page.contains("value=\"My own skin\""));

			page = get("/skinmanager.do?operation=default&skin1=Mine");
			assertTrue(page, page.contains("<td class=\"description\">My own skin</td><td class=\"default\">true</td>"));
			assertTrue(page, page.contains("<td class=\"name\">classic</td><td class=\"description\">Classic</td><td class=\"default\">false</td>"));
			// Making a skin the default is written into skinaccess.xml.
			assertTrue(new String(Files.readAllBytes(SKIN_ACCESS.toPath()), "UTF-8").contains("name=\"Mine\" privilege=\"default\""));

			get("/skinmanager.do?operation=default&skin1=classic");
			String war = get("/skinmanager.do?operation=war");
			// The war comes back as the body text; it must start with the zip signature "PK" and
			// name the config and the new skin's file.
			assertTrue(war.startsWith("PK") && war.contains("WEB-INF/struts-config.xml") && war.contains("skins/Mine/skinconfig.xml"));
			page = get("/skinmanager.do?operation=delete&skin1=Mine");
			assertFalse(page, page.contains("skin-Mine"));
			assertFalse(new File(SKINS, "Mine").exists());
		} finally {
			// The finally block restores the access file and removes leftover skin files.
			// listFiles returns null when the folder is gone, and only top-level files are
			// deleted, so the folder delete fails if subfolders remain.
			Files.write(SKIN_ACCESS.toPath(), access);
			File mine = new File(SKINS, "Mine");
			File[] files = mine.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			mine.delete();
		}
	}

	@Test
	public void subscriptionsAreListedEditedAndDeletedWhileAddingMeetsTheLockout() throws Exception {
		WebappServer.Response r = send("/mobilesubscription.do", "operation=add&invokeSubmit=true&fileName="
				+ enc("/Home/administrator/marks.rptdesign") + "&displayName=Marks", cookie);
		// Adding is refused by the lockout with the error title checked here.
		assertTrue(r.body, r.body.contains("title=\"3543\""));

		// Because adding is refused, a subscription is written straight into the preference that
		// the mobile pages read, this time for a named user.
		NameValuePair stored = new NameValuePair();
		stored.setName("actuateMobile");
		stored.setValue("<actuateMobile><subscription id=\"s1\" target=\"/Home/administrator/marks.rptdesign\" "
				+ "report=\"marks.rptdesign\" name=\"Marks\" bookmark=\"top\" orientation=\"portrait\"/></actuateMobile>");
		SetUserPreference preference = new SetUserPreference();
		preference.setUserName("Administrator");
		preference.setPreference(new ArrayOfNameValuePair(new NameValuePair[] { stored }));
		proxy.getProxyPort().setUserPreference(preference);

		String page = get("/mobilesubscription.do");
		assertTrue(page, page.contains("<tr id=\"s1\"><td class=\"name\">Marks</td>"));
		// The edit form is filled from that stored subscription.
		page = get("/mobilesubscription.do?operation=edit&__newRequest=true&__subscriptionID=s1");
		assertTrue(page, page.contains("id=\"displayName\" name=\"displayName\" value=\"Marks\"")
				&& page.contains("value=\"portrait\""));
		// The file name carries a ";1" suffix; the listing below shows the path without it.
		r = send("/mobilesubscription.do", "operation=edit&invokeSubmit=true&__subscriptionID=s1&fileName="
				+ enc("/Home/administrator/marks.rptdesign;1") + "&displayName=Marks2&bookMark=top&orientation=landscape", cookie);
		assertEquals(r.body, 302, r.status);
		// A successful edit redirects with status=done and the operation.
		assertTrue(r.location, r.location.contains("status=done") && r.location.contains("operation=edit"));
		page = get("/mobilesubscription.do");
		assertTrue(page, page.contains("<tr id=\"s1\"><td class=\"name\">Marks2</td><td class=\"report\">/Home/administrator/marks.rptdesign</td>"
				+ "<td class=\"bookmark\">top</td><td class=\"orientation\">landscape</td>"));

		r = send("/mobilesubscription.do", "operation=delete&invokeSubmit=true&__subscriptionID=s1&displayName=Marks2", cookie);
		assertEquals(r.body, 302, r.status);
		// After the delete the list has no subscription rows.
		assertFalse(get("/mobilesubscription.do").contains("<tr id="));
		r = send("/mobilesubscription.do", "operation=delete&invokeSubmit=true&__subscriptionID=s1&displayName=Marks2", cookie);
		// Deleting the same id again fails with an error naming the display name.
		assertTrue(r.body, r.body.contains("title=\"ERROR_DELETE_SUBSCRIPTION\"") && r.body.contains("Marks2"));
	}

	@Test
	public void bookmarkPickerListsTheBookmarksOfADesign() throws Exception {
		String page = get("/mobileselectbookmark.do?fileName=" + enc("/Home/administrator/marks.rptdesign"));
		assertTrue(page, page.contains("<li title=\"top\" class=\"Label\">top</li>"));
		// A text file is not a design, so the picker answers with a not-supported error.
		page = get("/mobileselectbookmark.do?fileName=" + enc("/Home/administrator/notes.txt"));
		assertTrue(page, page.contains("title=\"ERROR_SELECT_BOOKMARK\"") && page.contains("not supported"));
	}
}
