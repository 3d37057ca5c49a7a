/*
 * Builds a temporary repository once, points Utility at it, and then calls Utility's folder
 * listing and file lookup directly, without a server. The helper request builds a GetFolderItems
 * from a folder name, a latest-only flag and field/pattern pairs. The helper names flattens a
 * response into one text line per item, so whole listings can be compared exactly. The tests cover
 * listing order and versions, filtering by latest version and by conditions, relative folders with
 * a fetch size, and lookups of folders and files that are missing.
 */
package com.obvivio.iportal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.axis.AxisFault;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFileCondition;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFolderItems;
import com.obvivio.schemas.GetFolderItemsResponse;

/**
 * The local repository's folder listing, on a folder the test makes: /Reports holds a design,
 * three versions of a document (b.rptdocument, ;2, ;3) and the folder Sub.
 */
public class LocalRepositoryTest {

	private static File root;

	@BeforeClass
	public static void makeRepository() throws Exception {
		// Creating a temporary file and then deleting it gives a fresh, unique path. The mkdirs
		// call below then creates root, Reports and Sub in one step.
		root = File.createTempFile("repo", "");
		root.delete();
		File reports = new File(root, "Reports");
		new File(reports, "Sub").mkdirs();
		// The unsuffixed b.rptdocument is listed as version 1 in the expected listings below.
		for (String name : new String[] { "a.rptdesign", "b.rptdocument", "b.rptdocument;2", "b.rptdocument;3" }) {
			FileWriter w = new FileWriter(new File(reports, name));
			w.write(name);
			w.close();
		}
		// The path is set statically, so every test reads from this one root.
		Utility.setRepositoryPath(root.getPath());
	}

	/** A request as IPortalGetFolderItemsAdapter makes it: fetch size, latest-only flag, conditions. */
	private static GetFolderItems request(String folder, boolean latestOnly, String... conditions) {
		GetFolderItems request = new GetFolderItems();
		request.setFolderName(folder);
		request.setLatestVersionOnly(latestOnly);
		FileSearch search = new FileSearch();
		// A fetch size of 100 is more than the five items, so a single page returns them all
		// unless a test lowers it.
		search.setFetchDirection(Boolean.TRUE);
		search.setFetchSize(100);
		List<FileCondition> list = new ArrayList<FileCondition>();
		// Conditions are read in pairs of field name and match pattern, so an even count is
		// expected. Any field other than "Name" becomes FileType.
		for (int i = 0; i < conditions.length; i += 2) {
			FileCondition c = new FileCondition();
			c.setField("Name".equals(conditions[i]) ? FileField.Name : FileField.FileType);
			c.setMatch(conditions[i + 1]);
			list.add(c);
		}
		ArrayOfFileCondition array = new ArrayOfFileCondition();
		array.setFileCondition(list.toArray(new FileCondition[list.size()]));
		search.setConditionArray(array);
		request.setSearch(search);
		return request;
	}

	private static String names(GetFolderItemsResponse response) {
		StringBuffer sb = new StringBuffer();
		// Each line holds the name, then ;version when a version is set, then the file type and
		// the id. The folder Sub has no version and prints without a suffix.
		for (com.obvivio.schemas.File f : response.getItemList().getFile())
			sb.append(f.getName()).append(f.getVersion() == null ? "" : ";" + f.getVersion()).append(' ')
					.append(f.getFileType()).append(' ').append(f.getId()).append('\n');
		return sb.toString();
	}

	@Test
	public void listsFilesFoldersAndVersions() throws Exception {
		iPortalSession session = new iPortalSession("Workgroup", "anna", "pw", null, null, null);
		// The third argument is the folder that relative folder names resolve against.
		GetFolderItemsResponse response = Utility.getRepositoryFolderItems(request("/Reports", false, "Name", "*"),
				session, "/");
		// Files come first, ordered by name and version, and the folder comes last. The unsuffixed
		// b.rptdocument is reported as version 1, with ;1 in its id as well.
		assertEquals("a.rptdesign;1 rptdesign /Reports/a.rptdesign;1\n"
				+ "b.rptdocument;1 rptdocument /Reports/b.rptdocument;1\n"
				+ "b.rptdocument;2 rptdocument /Reports/b.rptdocument;2\n"
				+ "b.rptdocument;3 rptdocument /Reports/b.rptdocument;3\n"
				+ "Sub Directory /Reports/Sub\n", names(response));
		assertEquals(Long.valueOf(5), response.getTotalCount());
		// The listing stores the listed folder in the session, with a trailing slash.
		assertEquals("/Reports/", session.getCurrentFolder());
	}

	@Test
	public void latestVersionOnlyAndConditions() throws Exception {
		// Latest-only keeps b.rptdocument;3 as the only version of b, and !Directory drops Sub.
		assertEquals("a.rptdesign;1 rptdesign /Reports/a.rptdesign;1\n"
				+ "b.rptdocument;3 rptdocument /Reports/b.rptdocument;3\n",
				names(Utility.getRepositoryFolderItems(request("/Reports", true, "Name", "*", "FileType", "!Directory"),
						null, "/")));
		// A comma-separated list of types matches any of them. No rox file exists, so only Sub is
		// returned.
		assertEquals("Sub Directory /Reports/Sub\n",
				names(Utility.getRepositoryFolderItems(request("/Reports", false, "FileType", "Directory, rox"), null, "/")));
		// B* matches the lower-case b files, so name patterns here ignore case. !rptdesign drops
		// a.rptdesign.
		assertEquals("b.rptdocument;1 rptdocument /Reports/b.rptdocument;1\n"
				+ "b.rptdocument;2 rptdocument /Reports/b.rptdocument;2\n"
				+ "b.rptdocument;3 rptdocument /Reports/b.rptdocument;3\n",
				names(Utility.getRepositoryFolderItems(request("/Reports", false, "Name", "B*", "FileType", "!rptdesign"),
						null, "/")));
	}

	@Test
	public void relativeFolderAndFetchSize() throws Exception {
		iPortalSession session = new iPortalSession("Workgroup", "anna", "pw", null, null, null);
		// Against /Reports/, the name ../Reports/./Sub resolves to /Reports/Sub. That folder is
		// empty, so zero items come back and the session's folder becomes /Reports/Sub/.
		GetFolderItems request = request("../Reports/./Sub", false);
		GetFolderItemsResponse response = Utility.getRepositoryFolderItems(request, session, "/Reports/");
		assertEquals(0, response.getItemList().getFile().length);
		assertEquals("/Reports/Sub/", session.getCurrentFolder());
		// Reports without a leading slash resolves against / to /Reports.
		request = request("Reports", false);
		request.getSearch().setFetchSize(2);
		response = Utility.getRepositoryFolderItems(request, null, "/");
		// A fetch size of 2 limits the page to two items, while the total count still reports all
		// five.
		assertEquals(2, response.getItemList().getFile().length);
		assertEquals(Long.valueOf(5), response.getTotalCount());
	}

	@Test
	public void missingItems() throws Exception {
		try {
			Utility.getRepositoryFolderItems(request("/Nowhere", false), null, "/");
			fail("a missing folder is listed");
		} catch (AxisFault fault) {
			// A missing folder and a path that names a file both fail with fault key 3072.
			assertEquals("3072", new MessageItem(fault).getKey());
		}
		try {
			Utility.getRepositoryFolderItems(request("/Reports/a.rptdesign", false), null, "/");
			fail("a file is listed as a folder");
		} catch (AxisFault fault) {
			assertEquals("3072", new MessageItem(fault).getKey());
		}
		// Without a version, the lookup returns the highest one, b.rptdocument;3, and ;1 maps to
		// the unsuffixed file. A leading slash is optional. An unknown version, an unknown name or
		// a path climbing above the root each give null.
		assertEquals("b.rptdocument;3", Utility.getRepositoryFile("/Reports/b.rptdocument").getName());
		assertEquals("b.rptdocument", Utility.getRepositoryFile("/Reports/b.rptdocument;1").getName());
		assertEquals("b.rptdocument;2", Utility.getRepositoryFile("Reports/b.rptdocument;2").getName());
		assertNull(Utility.getRepositoryFile("/Reports/b.rptdocument;4"));
		assertNull(Utility.getRepositoryFile("/Reports/c.rptdesign"));
		assertNull(Utility.getRepositoryFile("/../../etc/passwd"));
	}
}
