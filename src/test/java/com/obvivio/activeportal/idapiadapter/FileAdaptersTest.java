/*
 * Tests the file adapters against a ReportServerStandIn started on a free port, and against a
 * local repository in a temporary directory. Each test gets a fresh FakeServlet whose request
 * carries the server URL and a real AuthId obtained by logging in. Adapters get a request handler
 * over that request before they run, and results and error keys are read back from them. The
 * local-repository test switches the adapters over by attaching an iPortalSession to the user info
 * in the HTTP session. It restores the global repository path when it finishes.
 */
package com.obvivio.activeportal.idapiadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.MoveFile;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.SelectFilesResponse;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;
import com.obvivio.schemas.UpdateFileOperationGroup;

import com.obvivio.test.FakeServlet;

import stubs.reportserver.ReportServerStandIn;

/**
 * The file adapters driven as the actions drive them, against the report server stand-in on a free
 * port, and on the local repository.
 */
public class FileAdaptersTest {

	/**
	 * Shared by every test in the class: started once before them and stopped once after them.
	 */
	private static ReportServerStandIn server;
	private static String url;
	private final FakeServlet fake = new FakeServlet();
	private final HttpServletRequest request = fake.request;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReportServerStandIn();
		// Port 0 lets the server pick a free port, and the URL is built from the port it actually
		// bound.
		server.start(0);
		url = "http://127.0.0.1:" + server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void logIn() throws Exception {
		// StaticFuncs reads settings through the registered servlet context, so the default server
		// is the one started for this class.
		fake.settings.put("SERVER_DEFAULT", url);
		StaticFuncs.setServletContext(fake.context);
		Login login = new Login();
		login.setUser("Administrator");
		login.setPassword("");
		fake.param("serverurl", url);
		// Adapters driven through a handler read the server URL and AuthId from these request
		// parameters, so each test starts logged in as Administrator.
		fake.param("authid", new IdapiProxy(url).getProxyPort().login(login).getAuthId());
	}

	@After
	public void tearDown() {
		// The servlet context is held statically, so it is cleared after each test so that one
		// test's fake context never reaches another test.
		StaticFuncs.setServletContext(null);
	}

	private AcRequestHandlerBean handler() {
		AcRequestHandlerBean handler = new AcRequestHandlerBean();
		handler.setRequest(request);
		return handler;
	}

	/**
	 * Gives the adapter a fresh handler over the shared fake request and returns the same adapter,
	 * so construction, setup and execute can be chained.
	 */
	private <T extends IPortalBaseAdapter> T prepared(T adapter) {
		adapter.setParameterHandler(handler());
		return adapter;
	}

	private IPortalGetFileDetailsAdapter2 details(String name) {
		IPortalGetFileDetailsAdapter2 details = prepared(new IPortalGetFileDetailsAdapter2());
		details.setFileName(name);
		// Only these result fields are asked for, which is enough for the id, type and version
		// checks.
		details.setResultDef(new String[] { "Id", "Name", "FileType", "Version" });
		details.execute();
		return details;
	}

	@Test
	public void operationsOnMissingItemsGiveTheServersKey() {
		IPortalGetFileDetailsAdapter2 details = details("/Home/administrator/none.rptdesign");
		assertNull(details.getFile());
		// A missing file returns no file object and leaves the server's key for a missing item on
		// the adapter instead of throwing.
		assertEquals("3072", details.getErrorObj().getKey());

		AcDeleteFileAdapter delete = prepared(new AcDeleteFileAdapter());
		delete.setFileName("/Home/administrator/none.rptdesign");
		assertNull(delete.execute());
		assertEquals("3072", delete.getErrorObj().getKey());

		AcGetFileACLAdapter acl = AcGetFileACLAdapter.getOutputFilePrivilege("/Home/administrator/none.rptdocument",
				"/Home/administrator/", null, "latest", handler());
		assertNull(acl.getResponse());
		assertEquals("3072", acl.getErrorObj().getKey());
		// With the version "none" the factory returns null rather than an adapter, so there is no
		// error object to inspect.
		assertNull(AcGetFileACLAdapter.getOutputFilePrivilege("x", "/", null, "none", handler()));

		MoveFile move = new MoveFile();
		// A made-up id, so the move fails with the same missing-item key.
		move.setId("99999");
		move.setTarget("/Home");
		AcMoveFileFolderAdapter mover = prepared(new AcMoveFileFolderAdapter(move, null));
		mover.execute();
		assertEquals("3072", mover.getErrorObj().getKey());

		AcCreateFolderAdapter create = prepared(new AcCreateFolderAdapter());
		// The /Home/administrator folder already exists, since the tests use it as the home
		// folder, so the create returns null with a key that differs from the missing-item key.
		create.setName("administrator");
		create.setWorkingFolderName("/Home");
		assertNull(create.execute());
		assertEquals("3069", create.getErrorObj().getKey());
	}

	@Test
	public void requestsWithoutAValidAuthIdAreRefused() {
		// Overwriting the parameter swaps the logged-in AuthId for one the server doesn't know.
		fake.param("authid", "not-a-session");
		assertEquals("6001", details("/Home/administrator").getErrorObj().getKey());

		// as the upload servlet calls it: no request handler, the server and AuthId set on the adapter
		AcAdministrateAdapter admin = new AcAdministrateAdapter();
		// With no parameter handler, the server URL and AuthId have to be set on the adapter
		// directly.
		admin.setServerUrl(url);
		admin.setAuthId("not-a-session");
		admin.setUpdateFile(new UpdateFile());
		assertNull(admin.execute());
		assertEquals("6001", admin.getErrorObj().getKey());
	}

	@Test
	public void filesAreCreatedSavedCopiedSharedAndDeleted() {
		AcCreateFolderAdapter create = prepared(new AcCreateFolderAdapter());
		create.setName("Reports");
		create.setWorkingFolderName("/Home/administrator");
		assertNotNull(create.execute());

		SaveFileAdapter save = prepared(new SaveFileAdapter());
		save.setFilePath("/Home/administrator/Reports/a.dashboard");
		save.setContentData("<dashboard/>".getBytes());
		save.setReplaceExistingFile(true);
		assertNotNull(save.execute());
		AcCopyFileAdapter copy = prepared(new AcCopyFileAdapter());
		copy.setSourceFilePath("/Home/administrator/Reports/a.dashboard");
		copy.setTargetFilePath("/Home/administrator/Reports/b.dashboard");
		assertNotNull(copy.execute());
		// The copy keeps the file type, which details reads back from the target path.
		assertEquals("dashboard", details("/Home/administrator/Reports/b.dashboard").getFileType());

		AcUpdateFileAdapter share = prepared(new AcUpdateFileAdapter(true));
		share.setWorkingFolderName("/Home/administrator", "/Home/administrator/Reports");
		Permission read = new Permission();
		read.setUserGroupName("Everyone");
		read.setAccessRight("VR");
		share.setPermission(new Permission[] { read }, false);
		assertNotNull(share.execute());
		AcGetFileACLAdapter acl = prepared(new AcGetFileACLAdapter());
		acl.setFileName("/Home/administrator/Reports/a.dashboard");
		assertNotNull(acl.execute());
		// After the share, the ACL read on a.dashboard holds the Everyone permission that was just
		// set.
		assertEquals("Everyone", acl.getResponse().getACL().getPermission()[0].getUserGroupName());

		SelectFilesAdapter select = prepared(new SelectFilesAdapter());
		select.setWorkingFolderName("/Home/administrator");
		select.setRecursive(Boolean.TRUE);
		select.getSearch().setCondition(new com.obvivio.schemas.FileCondition());
		select.getSearch().getCondition().setField(com.obvivio.schemas.FileField.Name);
		select.getSearch().getCondition().setMatch("b*");
		SelectFilesResponse found = (SelectFilesResponse) select.execute();
		// The recursive search matches b* against names under the home folder. Only b.dashboard is
		// expected first, and it is reported by its full path.
		assertEquals("/Home/administrator/Reports/b.dashboard", found.getItemList().getFile()[0].getName());

		AcAdministrateAdapter rename = prepared(new AcAdministrateAdapter());
		UpdateFile update = new UpdateFile();
		// The update addresses the file by id, so the id is looked up through details first.
		update.setId(details("/Home/administrator/Reports/b.dashboard").getFileId());
		UpdateFileOperation attributes = new UpdateFileOperation();
		attributes.setSetAttributes(new com.obvivio.schemas.File());
		attributes.getSetAttributes().setName("c.dashboard");
		update.setUpdateFileOperationGroup(new UpdateFileOperationGroup(new UpdateFileOperation[] { attributes }));
		rename.setUpdateFile(update);
		rename.execute();
		assertNull(rename.getErrorObj());

		AcDeleteFileAdapter delete = prepared(new AcDeleteFileAdapter());
		// Here the delete takes its target from the request parameter "name" rather than a setter.
		fake.param("name", "/Home/administrator/Reports");
		assertNotNull(delete.execute());
		assertTrue(delete.isDirectory);
		// Deleting the folder also removes the renamed c.dashboard inside it.
		assertEquals("3072", details("/Home/administrator/Reports/c.dashboard").getErrorObj().getKey());
		// Removed so the parameter doesn't reach the adapters that run later in this test.
		fake.params.remove("name");

		AcGetVolumePropertiesAdapter volume = prepared(new AcGetVolumePropertiesAdapter());
		volume.execute();
		assertEquals("/Resources", volume.getResourceFolder());
		assertEquals(0, volume.getSecurityIntegrationOption());
	}

	@Test
	public void localRepositoryBranch() throws Exception {
		// The repository path is global, so it is saved and put back in the finally block.
		String before = Utility.getRepositoryPath();
		File root = Files.createTempDirectory("h7-repository").toFile();
		Utility.setRepositoryPath(root.getPath());
		try {
			iPortalSession local = new iPortalSession("Workgroup", "anna", "pw", null, null, null);
			IPortalInfoBean info = new IPortalInfoBean();
			info.addIPortalSession(local);
			fake.sessionAttributes.put(IPortalConsts.PORTALINFOBEAN_KEY, info);
			// Linking the user info to the local session's id makes the adapters below work on the
			// repository under root instead of the server.
			handler().getUserInfoBeanFromSession().setIportalid(local.getSessionID());

			AcCreateFolderAdapter create = prepared(new AcCreateFolderAdapter());
			create.setName("/Reports");
			assertNotNull(create.execute());
			// A local folder is a plain directory under the repository root.
			assertTrue(new File(root, "Reports").isDirectory());
			for (int i = 0; i < 2; i++) {
				SaveFileAdapter save = prepared(new SaveFileAdapter());
				save.setFilePath("/Reports/a.dashboard");
				save.setContentData(("v" + i).getBytes());
				save.setReplaceExistingFile(false);
				// With replace off, each save makes a new version. The second save, content v1,
				// lands in the file suffixed ;2, which is also the id that details reports.
				save.execute();
			}
			assertEquals("v1", new String(Files.readAllBytes(new File(root, "Reports/a.dashboard;2").toPath())));
			IPortalGetFileDetailsAdapter2 details = details("/Reports/a.dashboard");
			assertEquals("/Reports/a.dashboard;2", details.getFileId());
			// The same details adapter is run again with a fresh handler. Local files carry no
			// permissions, so the ACL is empty.
			assertEquals(0, ((GetFileDetailsResponse) prepared(details).execute()).getACL().getPermission().length);

			AcCopyFileAdapter copy = prepared(new AcCopyFileAdapter());
			copy.setSourceFilePath("/Reports");
			copy.setTargetFilePath("/Copy");
			copy.execute();
			// Copying a folder copies its versioned files under the new name.
			assertTrue(new File(root, "Copy/a.dashboard;2").isFile());

			AcDeleteFileAdapter delete = prepared(new AcDeleteFileAdapter());
			delete.setFileName("/Reports/none.dashboard");
			assertNull(delete.execute());
			assertEquals("3072", delete.getErrorObj().getKey());
			delete.setFileName("/Reports");
			assertNotNull(delete.execute());
			// The delete reports whether the target was a folder, and the directory is gone from
			// disk.
			assertTrue(delete.isDirectory);
			assertTrue(!new File(root, "Reports").exists());

			AcSelectFilesAdapter select = prepared(new AcSelectFilesAdapter(new String[] { "Name" },
					new com.obvivio.schemas.FileSearch()));
			// Only the latest version of each file is listed.
			select.setLatestVersionOnly();
			StringBuilder names = new StringBuilder();
			for (com.obvivio.schemas.File f : ((SelectFilesResponse) select.execute()).getItemList().getFile())
				names.append(f.getName()).append(f.getVersion() == null ? " " : ";" + f.getVersion() + " ");
			assertEquals("/Copy /Copy/a.dashboard;2 ", names.toString());
		} finally {
			Utility.setRepositoryPath(before);
		}
	}
}
