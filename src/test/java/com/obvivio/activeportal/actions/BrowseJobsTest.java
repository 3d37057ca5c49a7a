/*
 * Exercises the portal's browsing pages end to end over HTTP. A one-time setup creates a Reports
 * folder with the subfolders Sales and Archive and three files on a ReportServerStandIn, then
 * starts a WebappServer that points at it and at an empty temporary directory. Each test logs in
 * for a session cookie and sends requests through get, which fails unless the status is 200. It
 * then asserts on the returned markup, checking order by comparing indexOf positions and counting
 * listed items with count. The servers and folder contents are shared by every test, and no test
 * adds or removes files.
 */
package com.obvivio.activeportal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.CreateFolder;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.test.PortalSession;
import com.obvivio.test.WebappServer;

import stubs.reportserver.ReportServerStandIn;

/**
 * Browse a folder, search, pick, the folder tree, file details and the two JSON servlets, through
 * the running webapp, on folders and files made on the report server stand-in; and the local
 * repository's refusal of the folder view.
 */
public class BrowseJobsTest {

	/**
	 * Every setup file lives here; the tree tests prefix it with /Documents to reach the same
	 * folder as a tree node.
	 */
	private static final String REPORTS = "/Home/administrator/Reports";
	/**
	 * Uploaded as both design files; its libraries list names lib/common.rptlibrary, which the
	 * resources servlet test expects to see echoed back.
	 */
	private static final String DESIGN = "<report xmlns=\"http://www.eclipse.org/birt/2005/design\"><list-property name=\"libraries\">"
			+ "<structure><property name=\"fileName\">lib/common.rptlibrary</property></structure></list-property></report>";

	/**
	 * Created once in start and shared by all tests until stop.
	 */
	private static ReportServerStandIn standIn;
	private static WebappServer server;

	@BeforeClass
	public static void start() throws Exception {
		standIn = new ReportServerStandIn();
		// Port 0 lets the system pick a free port, so the URL has to be built from getPort
		// afterwards.
		standIn.start(0);
		String url = "http://127.0.0.1:" + standIn.getPort();
		IdapiProxy proxy = PortalSession.administrator(url);
		// Reports must exist before Sales and Archive can be created inside it, so these calls
		// keep this order.
		createFolder(proxy, "/Home/administrator", "Reports");
		createFolder(proxy, REPORTS, "Sales");
		createFolder(proxy, REPORTS, "Archive");
		// Two designs and one document, which give the "executables: 2" and "Documents: 1" counts
		// asserted later.
		PortalSession.upload(proxy, REPORTS + "/alpha.rptdesign", DESIGN);
		PortalSession.upload(proxy, REPORTS + "/beta.rptdocument", "document");
		PortalSession.upload(proxy, REPORTS + "/gamma.rptdesign", DESIGN);

		// createTempFile reserves a unique name as a file; deleting it and calling mkdirs on the
		// same path leaves an empty directory.
		File repository = File.createTempFile("repo", "");
		repository.delete();
		repository.mkdirs();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("SERVER_DEFAULT", url);
		parameters.put("STANDALONE_REPOSITORY_PATH", repository.getPath());
		server = new WebappServer().start(parameters);
	}

	/**
	 * Wraps one CreateFolder in the nested TransactionOperation, Transaction, AdminOperation and
	 * Administrate arrays that administrate takes, sending one request per folder.
	 */
	private static void createFolder(IdapiProxy proxy, String parent, String name) throws Exception {
		CreateFolder create = new CreateFolder();
		create.setWorkingFolderName(parent);
		create.setFolderName(name);
		TransactionOperation operation = new TransactionOperation();
		operation.setCreateFolder(create);
		Transaction transaction = new Transaction();
		transaction.setTransactionOperation(new TransactionOperation[] { operation });
		AdminOperation admin = new AdminOperation();
		admin.setTransaction(transaction);
		Administrate request = new Administrate();
		request.setAdminOperation(new AdminOperation[] { admin });
		proxy.getProxyPort().administrate(request);
	}


	@AfterClass
	public static void stop() throws Exception {
		// The webapp is stopped first, while the server it points at is still running.
		server.stop();
		standIn.stop();
	}

	/**
	 * A null form makes this a plain request. The body is passed as the assertion message, so a
	 * non-200 answer shows the page that came back.
	 */
	private static String get(String path, String cookie) throws Exception {
		WebappServer.Response r = PortalSession.send(server, path, null, cookie);
		assertEquals(r.body, 200, r.status);
		return r.body;
	}

	/**
	 * Returns the session cookie that the following requests pass back.
	 */
	private static String admin() throws Exception {
		return PortalSession.login(server, "Administrator", "", "Enterprise");
	}

	/**
	 * URL-encodes paths so the slashes in a folder name travel safely inside the query string.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void folderListsItsItemsFilteredSortedAndPaged() throws Exception {
		String cookie = admin();
		String all = get("/getfolderitems.do?folder=" + enc(REPORTS), cookie);
		// The default listing is in name order, alpha before beta before gamma, and it includes
		// the Sales folder.
		assertTrue(all, all.indexOf(">alpha.rptdesign<") < all.indexOf(">beta.rptdocument<")
				&& all.indexOf(">beta.rptdocument<") < all.indexOf(">gamma.rptdesign<") && all.contains(">Sales<"));
		// Two folders (Sales, Archive), two designs (alpha, gamma) and one document (beta).
		assertTrue(all, all.contains("folders: 2") && all.contains("executables: 2") && all.contains("Documents: 1"));

		String descending = get("/getfolderitems.do?sortBy=name&ascending=false&folder=" + enc(REPORTS), cookie);
		assertTrue(descending, descending.indexOf(">gamma.rptdesign<") < descending.indexOf(">alpha.rptdesign<"));
		// Sorting by type puts the folders before the files, and the designs before the document.
		String byType = get("/getfolderitems.do?sortBy=type&folder=" + enc(REPORTS), cookie);
		assertTrue(byType, byType.indexOf(">Archive<") < byType.indexOf(">alpha.rptdesign<")
				&& byType.indexOf(">gamma.rptdesign<") < byType.indexOf(">beta.rptdocument<"));
		// __fetchSize=2 limits the page to two of the five items.
		assertEquals(2, count(get("/getfolderitems.do?__fetchSize=2&folder=" + enc(REPORTS), cookie), "class=\"item\""));

		// the name filter, then documents only; the filter stays with the session
		String named = get("/getfolderitems.do?applyfilter=true&filter=g&showdocuments=true&showexecutables=true&showfolders=true&folder="
				+ enc(REPORTS), cookie);
		// Of Sales, Archive, alpha, beta and gamma, only gamma contains "g".
		assertEquals(named, 1, count(named, "class=\"item\""));
		assertTrue(named, named.contains(">gamma.rptdesign<"));
		// With no filter text and only documents ticked, only beta remains.
		String documents = get("/getfolderitems.do?applyfilter=true&showdocuments=true&folder=" + enc(REPORTS), cookie);
		assertEquals(documents, 1, count(documents, "class=\"item\""));
		assertTrue(documents, documents.contains(">beta.rptdocument<"));
		// This request has no applyfilter, yet it still reports folders=false, so the last filter
		// is kept in the session.
		assertTrue(get("/getfolderitems.do?folder=" + enc(REPORTS), cookie).contains("folders=false"));
		// resetFilter clears it, and all five items show again.
		assertEquals(5, count(get("/getfolderitems.do?resetFilter=true&folder=" + enc(REPORTS), cookie), "class=\"item\""));
	}

	@Test
	public void localRepositoryRefusesTheFolderView() throws Exception {
		// A Workgroup login; this page must answer with the LBL_FOLDERVIEW_NOT_SUPPORTED message
		// instead of a listing.
		String cookie = PortalSession.login(server, "anna", "pw", "Workgroup");
		String body = get("/getfolderitems.do", cookie);
		assertTrue(body, body.contains("title=\"LBL_FOLDERVIEW_NOT_SUPPORTED\"") && body.contains("The folder view is not supported"));
	}

	@Test
	public void searchFindsByNameAndTypeAndNothingForAMissingName() throws Exception {
		String cookie = admin();
		get("/getfolderitems.do?folder=" + enc(REPORTS), cookie);
		// "amm" matches only gamma; search results show full paths under a Search heading.
		String byName = get("/selectfiles.do?applyfilter=true&filter=amm&showdocuments=true&showexecutables=true&showfolders=true", cookie);
		assertEquals(byName, 1, count(byName, "class=\"item\""));
		assertTrue(byName, byName.contains(">" + REPORTS + "/gamma.rptdesign<") && byName.contains(">Search<"));
		// Executables only: alpha and gamma.
		String byType = get("/selectfiles.do?applyfilter=true&showexecutables=true", cookie);
		assertEquals(byType, 2, count(byType, "class=\"item\""));
		assertTrue(byType, byType.contains("alpha.rptdesign<") && byType.contains("gamma.rptdesign<"));
		String none = get("/selectfiles.do?applyfilter=true&filter=nosuchname&showdocuments=true&showexecutables=true&showfolders=true",
				cookie);
		assertEquals(none, 0, count(none, "class=\"item\""));
	}

	@Test
	public void searchWithNoTypeTickedFindsEveryType() throws Exception {
		String cookie = admin();
		get("/getfolderitems.do?folder=" + enc(REPORTS), cookie);
		// With applyfilter set but no type flags, all five items are still found.
		assertEquals(5, count(get("/selectfiles.do?applyfilter=true", cookie), "class=\"item\""));
	}

	@Test
	public void pickerListsFoldersAndFilesOfTheWorkingFolder() throws Exception {
		String cookie = admin();
		// A file type of rptdesign lists every folder but only the design files, so beta must be
		// absent.
		String body = get("/browsefile.do?searchTypeOfFile=rptdesign&workingFolder=" + enc(REPORTS), cookie);
		assertTrue(body, body.contains("class=\"folder\">Archive<") && body.contains("class=\"folder\">Sales<")
				&& body.contains("class=\"file\">alpha.rptdesign<") && !body.contains("beta.rptdocument"));
		// picking a folder opens it
		String picked = get("/browsefile.do?searchTypeOfFile=Directory&workingFolder=/Home/administrator&selectedItem=Reports"
				+ "&selectedItemType=Directory", cookie);
		// Picking the Directory Reports inside /Home/administrator moves into it; the selected
		// path is the two joined.
		assertTrue(picked, picked.contains("<p id=\"selected\">" + REPORTS + "</p>") && picked.contains(">Sales<"));
	}

	@Test
	public void treeShowsSubFolders() throws Exception {
		String cookie = admin();
		String tree = get("/treebrowser.do", cookie);
		// At first the root nodes Documents and Jobs are shown collapsed, and Home stays hidden
		// until Documents is toggled.
		assertTrue(tree, tree.contains(">Documents</A>") && tree.contains(">Jobs</A>") && !tree.contains(">Home</A>"));
		assertTrue(get("/treebrowser.do?action=toggle&path=/Documents", cookie).contains(">Home</A>"));
		get("/treebrowser.do?action=expandPath&path=" + enc(REPORTS), cookie);
		// After expandPath, toggling the Reports node shows its subfolders; toggling it again
		// closes it.
		String opened = get("/treebrowser.do?action=toggle&path=" + enc("/Documents" + REPORTS), cookie);
		assertTrue(opened, opened.contains(">Reports</A>") && opened.contains(">Sales</A>") && opened.contains(">Archive</A>"));
		String closed = get("/treebrowser.do?action=toggle&path=" + enc("/Documents" + REPORTS), cookie);
		assertFalse(closed, closed.contains(">Sales</A>"));
		// expanding the path to a folder that the tree holds opens it
		String expanded = get("/treebrowser.do?action=expandPath&path=" + enc(REPORTS), cookie);
		assertTrue(expanded, expanded.contains(">Sales</A>"));
	}

	@Test
	public void detailsOfAFileAndOfAMissingFile() throws Exception {
		String cookie = admin();
		String body = get("/getfiledetails.do?name=" + enc(REPORTS + "/alpha.rptdesign"), cookie);
		// The name is shown with a ";1" version suffix, and no field may be rendered as the text
		// null.
		assertTrue(body, body.contains("<td id=\"name\">" + REPORTS + "/alpha.rptdesign;1</td>") && body.contains(">rptdesign<")
				&& body.contains("title=\"run\"") && body.contains("title=\"schedule\"") && !body.contains(">null<"));
		String missing = get("/getfiledetails.do?name=" + enc(REPORTS + "/none.rptdesign"), cookie);
		// A missing file gives an error titled 3072 along with the full path in the message.
		assertTrue(missing, missing.contains("title=\"3072\"")
				&& missing.contains("The file or folder " + REPORTS + "/none.rptdesign was not found."));
	}

	@Test
	public void jsonServletsAnswerForPresentAndMissingFiles() throws Exception {
		String cookie = admin();
		// The servlet reads a JSON object from the data parameter, and its answer must match
		// exactly.
		assertEquals("{\"fileExists\":true}", get("/servlet/CheckFileServlet?data=" + enc("{\"fileName\":\"" + REPORTS + "/alpha.rptdesign\"}"), cookie));
		assertEquals("{\"fileExists\":false}", get("/servlet/CheckFileServlet?data=" + enc("{\"fileName\":\"" + REPORTS + "/no.rptdesign\"}"), cookie));
		String present = get("/servlet/CheckReportResourcesServlet?data=" + enc("{\"report\":\"" + REPORTS + "/alpha.rptdesign\"}"), cookie);
		assertTrue(present, present.contains("lib/common.rptlibrary"));
		String missing = get("/servlet/CheckReportResourcesServlet?data=" + enc("{\"report\":\"" + REPORTS + "/no.rptdesign\"}"), cookie);
		// For a missing report the answer must not have a missingResources entry.
		assertFalse(missing, missing.contains("missingResources"));
	}

	/**
	 * Counts occurrences of part. The search resumes one character after each match, so matches
	 * may overlap; for example, count("aaa", "aa") is 2.
	 */
	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
