/*
 * Runs the portal's file and folder actions end to end over HTTP. Setup creates a second user
 * through the administration API, starts the webapp against the shared report server and logs in
 * once as Administrator. The session cookie is kept in a static field that every helper request
 * reuses. Most tests build their own folder under HOME. They then drive an action, often a GET
 * that loads a form and a POST that sends back ids scraped from it, and check the effect in a
 * fresh listing, details page or JSON answer.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.CreateUser;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.User;
import com.obvivio.test.PortalSession;
import com.obvivio.test.SharedStandIn;
import com.obvivio.test.WebappServer;

/**
 * Create, rename, move, copy, delete, share and upload (with zip expansion and parameter
 * extraction) through the running webapp on the report server stand-in; each effect is read back
 * in a following folder listing or file details.
 */
public class FileOperationJobsTest {

	private static final String HOME = "/Home/administrator";
	/**
	 * Minimal design with one string parameter. It is uploaded wherever a file must parse as a
	 * design: sharing, parameter extraction and the file type wizard.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\"><parameters>"
			+ "<scalar-parameter name=\"region\"><property name=\"dataType\">string</property></scalar-parameter>"
			+ "</parameters></report>";

	/**
	 * Set once in start and used by every test. The session cookie below belongs to the
	 * Administrator login made there.
	 */
	private static WebappServer server;
	private static String cookie;

	@BeforeClass
	public static void start() throws Exception {
		String url = "http://127.0.0.1:" + SharedStandIn.get().getPort();
		IdapiProxy proxy = PortalSession.administrator(url);
		// The extra user gives the privilege page in shareGrantsAndRevokesAUsersRight a
		// non-administrator entry to grant rights to and revoke them from.
		User bob = new User();
		bob.setName("bob");
		bob.setPassword("pw");
		CreateUser create = new CreateUser();
		create.setUser(bob);
		TransactionOperation step = new TransactionOperation();
		step.setCreateUser(create);
		Transaction transaction = new Transaction();
		// The request nests Administrate, AdminOperation, Transaction, TransactionOperation and
		// CreateUser. Each array holds a single element, so one transaction creates one user.
		transaction.setTransactionOperation(new TransactionOperation[] { step });
		AdminOperation operation = new AdminOperation();
		operation.setTransaction(transaction);
		Administrate request = new Administrate();
		request.setAdminOperation(new AdminOperation[] { operation });
		proxy.getProxyPort().administrate(request);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		parameters.put("TEMP_FOLDER_LOCATION", System.getProperty("java.io.tmpdir"));
		server = new WebappServer().start(parameters);
		// Logs in with an empty password on the Enterprise repository type. Every helper below
		// sends this cookie, so all tests share one server session.
		cookie = PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static WebappServer.Response send(String path, String form) throws Exception {
		return PortalSession.send(server, path, form, cookie);
	}

	/**
	 * Fetches a folder listing and asserts 200, with the page as the failure message. Tests search
	 * it for ">name<", the item's text between tags, so a name that is only a prefix of another
	 * does not match.
	 */
	private static String list(String folder) throws Exception {
		WebappServer.Response r = send("/getfolderitems.do?folder=" + enc(folder), null);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * For form posts, success is a 302 to getfolderitems.do. Any other status fails with the body
	 * shown, which is where the action's error page would appear.
	 */
	private static void redirected(WebappServer.Response r) {
		assertEquals(r.body, 302, r.status);
		assertTrue(r.location, r.location.contains("/getfolderitems.do"));
	}

	private static void createFolder(String parent, String name) throws Exception {
		redirected(send("/createfolder.do", "command=createFolder&workingFolderName=" + enc(parent) + "&name=" + enc(name)));
	}

	/**
	 * Pulls an input value out of a form page so server-issued ids can be posted back. For
	 * example, name="folderId" value="42" gives "42". The name goes into the regex unquoted, and
	 * the pattern needs name before value, both in double quotes.
	 */
	private static String field(String page, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	/** Posts a file (after the fields) to the upload servlet; answers its JSON. */
	private static String upload(String fields, String fileName, byte[] content) throws Exception {
		// Builds the multipart body by hand: one form-data part per field, then the file part,
		// then the closing boundary. Fields are split on "&" and then on the first "=" only, and
		// values are sent undecoded. "connectionhandle=" therefore gives an empty value, while a
		// pair without "=" would throw ArrayIndexOutOfBoundsException.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A boundary taken from nanoTime is unlikely to occur inside the uploaded content.
		String boundary = "----part" + System.nanoTime();
		for (String pair : fields.split("&")) {
			String[] nv = pair.split("=", 2);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nv[0] + "\"\r\n\r\n" + nv[1] + "\r\n")
					.getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		// The leading CRLF ends the file content before the closing delimiter.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		WebappServer.Response r = server.request("/servlet/AsyncFileUploadServlet", "POST",
				"multipart/form-data; boundary=" + boundary, body.toByteArray(), cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	@Test
	public void createRenameMoveCopyAndDelete() throws Exception {
		createFolder(HOME, "Ops");
		assertTrue(list(HOME).contains(">Ops<"));
		// A GET with an empty name is answered with the missing-parameter error page rather than a
		// redirect.
		String empty = send("/createfolder.do?command=createFolder&name=&workingFolderName=" + enc(HOME), null).body;
		assertTrue(empty, empty.contains("title=\"ERRMSG_MISSING_REQUIRED_PARA\"") && empty.contains("required parameter name"));
		// A second folder with an existing name gives an error page that names the folder.
		String exists = send("/createfolder.do?command=createFolder&name=Ops&workingFolderName=" + enc(HOME), null).body;
		assertTrue(exists, exists.contains("id=\"error\"") && exists.contains("Ops"));
		createFolder(HOME + "/Ops", "First");
		createFolder(HOME + "/Ops", "Target");

		// rename First to Second
		list(HOME + "/Ops");
		// The rename form is loaded only to scrape folderId. The submit must send it with both the
		// old and new name and description.
		String form = send("/renamefolder.do?name=" + enc(HOME + "/Ops/First"), null).body;
		redirected(send("/renamefolder.do", "action=Submit&folderId=" + field(form, "folderId") + "&name=First&newName=Second"
				+ "&description=&newDescription=renamed"));
		String ops = list(HOME + "/Ops");
		// Both halves are checked, so a copy left under the old name would fail.
		assertTrue(ops, ops.contains(">Second<") && !ops.contains(">First<"));

		// move Second into Target
		form = send("/movefilefolder.do?command=move&fileType=directory&name=" + enc(HOME + "/Ops/Second"), null).body;
		// For a folder move, newName equals name and fromPath gives the item's full path.
		redirected(send("/movefilefolder.do", "action=Submit&command=move&fileFolderId=" + field(form, "fileFolderId")
				+ "&name=Second&newName=Second&fromPath=" + enc(HOME + "/Ops/Second") + "&destinationFolder=" + enc(HOME + "/Ops/Target")));
		assertFalse(list(HOME + "/Ops").contains(">Second<"));
		assertTrue(list(HOME + "/Ops/Target").contains(">Second<"));

		// copy a file under a new name
		assertTrue(upload("workingfolder=" + HOME + "/Ops", "notes.txt", "some notes".getBytes("UTF-8")).contains("\"success\":true"));
		form = send("/movefilefolder.do?command=copy&name=" + enc(HOME + "/Ops/notes.txt"), null).body;
		// newName carries no extension. The listing below shows copied.txt, built from newName and
		// the fileExtenstion field.
		redirected(send("/movefilefolder.do", "action=Submit&command=copy&fileFolderId=" + field(form, "fileFolderId")
				+ "&name=notes&newName=copied&file=true&fileExtenstion=txt&fromPath=" + enc(HOME + "/Ops/notes.txt")
				+ "&destinationFolder=" + enc(HOME + "/Ops/Target")));
		// The source stays in place, which tells a copy apart from a move.
		assertTrue(list(HOME + "/Ops").contains(">notes.txt<"));
		assertTrue(list(HOME + "/Ops/Target").contains(">copied.txt<"));

		// delete (no file depends on it: no confirmation) goes back to the folder list; a missing file reports its error
		WebappServer.Response deleted = send("/deletefile.do", "name=" + enc(HOME + "/Ops/Target/copied.txt"));
		// With no dependents the delete answers 200 with the listing (id="items") directly, not a
		// 302.
		assertTrue(deleted.body, deleted.status == 200 && deleted.body.contains("id=\"items\""));
		assertFalse(list(HOME + "/Ops/Target").contains(">copied.txt<"));
		// ignoredependents=true skips the dependents check. The missing file still fails with an
		// error page that names it.
		String missing = send("/deletefile.do?ignoredependents=true&name=" + enc(HOME + "/Ops/none.txt"), null).body;
		assertTrue(missing, missing.contains("id=\"error\"") && missing.contains("none.txt"));

		// the asynchronous delete
		String data = "{\"name\":\"" + HOME + "/Ops/Target/Second\"}";
		// The same JSON is sent twice. The first call deletes the folder, and the second finds
		// nothing and answers success false instead of an error status.
		assertEquals("{\"success\":true}", send("/servlet/AsyncFileDeleteServlet?data=" + enc(data), null).body);
		assertFalse(list(HOME + "/Ops/Target").contains(">Second<"));
		assertEquals("{\"success\":false}", send("/servlet/AsyncFileDeleteServlet?data=" + enc(data), null).body);
	}

	/**
	 * Finds an item's row by name and returns the fourth cell after the type cell, which holds the
	 * id. For example, ">A</td><td class="type">Folder</td><td>x</td><td>y</td><td>17<" gives
	 * "17". It depends on that column order, and the name goes into the regex unquoted.
	 */
	private static String id(String listing, String name) {
		Matcher m = Pattern.compile(">" + name + "</td><td class=\"type\">[^<]*</td><td>[^<]*</td><td>[^<]*</td><td>([^<]*)<").matcher(listing);
		assertTrue(listing, m.find());
		return m.group(1);
	}

	@Test
	public void severalItemsMoveTogether() throws Exception {
		createFolder(HOME, "Many");
		for (String name : new String[] { "A", "B", "To" }) {
			createFolder(HOME + "/Many", name);
		}
		String many = list(HOME + "/Many");
		// The GET takes both ids comma-separated in fileIDs. The form must echo each as a separate
		// fileFolderIdList field; the check looks at the second one.
		String form = send("/movefilefolder.do?command=move&fileIDs=" + id(many, "A") + "," + id(many, "B"), null).body;
		assertTrue(form, form.contains("name=\"fileFolderIdList\" value=\"" + id(many, "B") + "\""));
		// The POST repeats fileFolderIdList once per item. fromPath names only the first item, yet
		// both must arrive in To.
		redirected(send("/movefilefolder.do", "action=Submit&command=move&fileFolderIdList=" + id(many, "A") + "&fileFolderIdList="
				+ id(many, "B") + "&fromPath=" + enc(HOME + "/Many/A") + "&destinationFolder=" + enc(HOME + "/Many/To")));
		String to = list(HOME + "/Many/To");
		// Both items must appear in To, and A must be gone from Many.
		assertTrue(to, to.contains(">A<") && to.contains(">B<") && !list(HOME + "/Many").contains(">A<"));
	}

	@Test
	public void deleteByIdOpensTheParentFolder() throws Exception {
		createFolder(HOME, "Gone");
		createFolder(HOME + "/Gone", "Item");
		// Deleting by id instead of name redirects to the parent folder rather than answering with
		// a listing.
		WebappServer.Response r = send("/deletefile.do", "id=" + id(list(HOME + "/Gone"), "Item"));
		redirected(r);
		// The location is cut down to its getfolderitems.do part because send takes a path under
		// the webapp. The page must name the parent folder and no longer list the item.
		String parent = send(r.location.substring(r.location.indexOf("/getfolderitems.do")), null).body;
		assertTrue(parent, parent.contains("<p id=\"folder\">" + HOME + "/Gone</p>") && !parent.contains(">Item<"));
	}

	@Test
	public void shareGrantsAndRevokesAUsersRight() throws Exception {
		createFolder(HOME, "Shared");
		String file = HOME + "/Shared/report.rptdesign";
		assertTrue(upload("workingfolder=" + HOME + "/Shared", "report.rptdesign", DESIGN.getBytes("UTF-8")).contains("\"success\":true"));

		String page = send("/filefoldersprivilege.do?name=" + enc(file), null).body;
		// Before the grant, the user appears only as a candidate, and no "name:" rights entry
		// exists yet.
		assertTrue(page, page.contains("<li>bob</li>") && !page.contains("bob:"));
		// The privilege is one value, "user|name|rights", sent with postback=true. Success is the
		// usual redirect.
		redirected(send("/filefoldersprivilege.do?postback=true&privilege=" + enc("user|bob|VR") + "&name=" + enc(file), null));
		String details = send("/getfiledetails.do?name=" + enc(file), null).body;
		assertTrue(details, details.contains("<li>bob: VR</li>"));

		// revoke: load, remove the chosen user, save
		page = send("/filefoldersprivilege.do?name=" + enc(file), null).body;
		assertTrue(page, page.contains(">bob:VR</li>"));
		// No file name is sent here. The remove works on the list that the previous GET left in
		// the session, where index 0 is the only entry, so load, remove and done must run in this
		// order.
		page = send("/filefoldersprivilege.do", "submitState=remove&selectedItemIndexList=0").body;
		assertFalse(page, page.contains(">bob:VR</li>"));
		// Only the done step writes the change back; the details then show no rights for the user.
		redirected(send("/filefoldersprivilege.do", "submitState=done"));
		details = send("/getfiledetails.do?name=" + enc(file), null).body;
		assertFalse(details, details.contains("bob"));
	}

	@Test
	public void uploadExpandsAZipAndExtractsParameters() throws Exception {
		// The zip holds one design and one text file. The design carries DESIGN and the text file
		// carries "text".
		createFolder(HOME, "Uploads");
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		for (String name : new String[] { "one.rptdesign", "two.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write((name.endsWith(".txt") ? "text" : DESIGN).getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		// With expandarchive=expand, each entry is stored in the working folder and the archive
		// itself is not.
		String json = upload("workingfolder=" + HOME + "/Uploads&expandarchive=expand", "bundle.zip", zip.toByteArray());
		assertTrue(json, json.contains("\"success\":true"));
		String listing = list(HOME + "/Uploads");
		assertTrue(listing, listing.contains(">one.rptdesign<") && listing.contains(">two.txt<") && !listing.contains("bundle.zip"));

		// without expansion the zip lands as it is; an empty file is refused
		assertTrue(upload("workingfolder=" + HOME + "/Uploads", "bundle.zip", zip.toByteArray()).contains("\"success\":true"));
		// The second upload of the same bytes, without expand, stores bundle.zip as one file.
		assertTrue(list(HOME + "/Uploads").contains(">bundle.zip<"));
		String emptyFile = upload("workingfolder=" + HOME + "/Uploads", "empty.txt", new byte[0]);
		// A zero-byte file is refused in the JSON answer with its message, not with an HTTP error.
		assertTrue(emptyFile, emptyFile.contains("\"success\":false") && emptyFile.contains("The file is empty."));

		// no working folder: the parameters are extracted, nothing is stored; a file that is no design fails
		assertTrue(upload("connectionhandle=", "params.rptdesign", DESIGN.getBytes("UTF-8")).contains("\"success\":true"));
		// Nothing new is listed in Uploads after this upload.
		assertFalse(list(HOME + "/Uploads").contains("params.rptdesign"));
		// Content that is not a design fails the extraction and answers success false.
		assertTrue(upload("connectionhandle=", "params.rptdesign", "no design".getBytes("UTF-8")).contains("\"success\":false"));
	}

	@Test
	public void fileTypeWizardKeepsItsStateInTheUsersPreferences() throws Exception {
		// the first page, before anything is kept, lists the server's file types
		assertTrue(upload("workingfolder=" + HOME, "wizard.rptdesign", DESIGN.getBytes("UTF-8")).contains("\"success\":true"));
		// Before any state is kept, finished is false. The file type list must include rptdesign,
		// and the regex stays inside the array by matching only non-"]" characters.
		String first = send("/servlet/FTypeWizardServlet?operation=get", null).body;
		assertTrue(first, first.contains("\"finished\":false") && first.matches(".*\"fileTypes\":\\[[^\\]]*\"rptdesign\".*"));
		String data = "{\"report\":\"" + HOME + "/wizard.rptdesign\",\"state\":\"step2\",\"disabled\":false,\"finished\":false}";
		// update takes the state as URL-encoded JSON and answers success with the string
		// "success".
		assertEquals("{\"success\":\"success\"}", send("/servlet/FTypeWizardServlet?operation=update&data=" + enc(data), null).body);
		String state = send("/servlet/FTypeWizardServlet?operation=get", null).body;
		// The next get answers with the stored report and step, plus authenticated true for the
		// session.
		assertTrue(state, state.contains("\"report\":\"" + HOME + "/wizard.rptdesign\"") && state.contains("\"state\":\"step2\"")
				&& state.contains("\"authenticated\":true"));
		// Without a cookie the servlet still answers, with authenticated false.
		assertTrue(server.request("/servlet/FTypeWizardServlet?operation=get", "GET", null, null, null).body
				.contains("\"authenticated\":false"));
	}
}
