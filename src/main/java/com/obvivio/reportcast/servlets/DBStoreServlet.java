package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.idapiadapter.AcDownloadFileAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.activeportal.idapiadapter.SaveFileAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.SelectFilesResponse;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cube viewer's view store (servlet/DBStore), which hands each request to AcDatabeaconRequest.
 * Its commands (comm): add_report (value) saves the view as a .cvw file of the path it names
 * (shared or private as the view's first letter says),
 * overwrite_report (new_report) replaces it, and both answer that path; get_reports, or none,
 * answers the .cvw views that the user may read (only the one of viewname when given), one a line:
 * its path without the extension, a tab and its content. Answers are plain text in UTF-8; a refused
 * request gets status 400, 401 or 500 with the reason.
 */
public class DBStoreServlet extends AcServlet {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(DBStoreServlet.class.getName());

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Null only after the 401 has been sent, so nothing more may be written.
		AcRequestHandlerBean wsBean = authenticateOrRefuse(request, response);
		if (wsBean == null) {
			return;
		}
		AcDatabeaconRequest dbRequest = new AcDatabeaconRequest(wsBean);
		MessageItem error = dbRequest.validateRequest();
		// Validation runs first, so an unknown command is reported only for an otherwise valid
		// request. It is refused with 400 naming the comm given.
		if (error == null && !dbRequest.isAddView() && !dbRequest.isOverwriteView() && !dbRequest.isGetViews()
				&& !dbRequest.isGetViewsTest()) {
			error = new MessageItem("ERROR_CUBESTORE_UNKNOWN_COMMAND");
			error.addArgument(wsBean.getParameter("comm"));
		}
		if (error != null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, error.getMessage());
			return;
		}
		StringBuffer answer = new StringBuffer();
		if (dbRequest.isAddView() || dbRequest.isOverwriteView()) {
			// The view is generated before its content data is read for the save.
			dbRequest.generateActuateView();
			SaveFileAdapter save = new SaveFileAdapter();
			save.setParameterHandler(wsBean);
			// The saved path depends on the overwrite flag, while the answer always uses
			// getFullPath(false).
			save.setFilePath(dbRequest.getFullPath(dbRequest.isOverwriteView()));
			save.setContentData(dbRequest.getContentData());
			save.setReplaceExistingFile(dbRequest.isOverwriteView());
			save.setAccessType(dbRequest.getViewType());
			save.execute();
			// The path is appended either way, but it is sent only when this error is null.
			error = save.getErrorObj();
			answer.append(dbRequest.getFullPath(false));
		} else {
			error = listViews(wsBean, dbRequest.getViewName(), answer);
		}
		// Failures of either branch are logged and answered with 500; any partial answer is
		// dropped.
		if (error != null) {
			logger.warning("Cube view store request failed: " + error.getMessage());
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, error.getMessage());
			return;
		}
		response.setContentType("text/plain;charset=UTF-8");
		// The charset is UTF-8 in both the header and the bytes, so the two agree.
		response.getOutputStream().write(answer.toString().getBytes("UTF-8"));
	}

	/** Appends the views to the answer; returns the error of the server, or null. */
	private MessageItem listViews(AcRequestHandlerBean wsBean, String viewName, StringBuffer answer) {
		FileCondition condition = new FileCondition();
		condition.setField(FileField.FileType);
		condition.setMatch("cvw");
		FileSearch search = new FileSearch();
		search.setCondition(condition);
		// Only Id and Name are fetched; each view's content comes from a separate download.
		AcSelectFilesAdapter select = new AcSelectFilesAdapter(new String[] { "Id", "Name" }, search);
		select.setParameterHandler(wsBean);
		// Older versions of a file are left out of the selection.
		select.setLatestVersionOnly();
		SelectFilesResponse selected = (SelectFilesResponse) select.execute();
		// A null reply means the selection failed, and the adapter holds the reason.
		if (selected == null) {
			return select.getErrorObj();
		}
		File[] views = selected.getItemList().getFile();
		// A null file list means there are no views: the answer is empty with status 200.
		for (int i = 0; views != null && i < views.length; i++) {
			// viewName is compared with the full file name, before the extension is stripped.
			if (viewName != null && !viewName.equals(views[i].getName())) {
				continue;
			}
			AcDownloadFileAdapter download = new AcDownloadFileAdapter(views[i].getName());
			download.setParameterHandler(wsBean);
			byte[] content = (byte[]) download.execute();
			if (content == null) {
				// One failed download ends the listing, and the views appended so far are not
				// sent.
				return download.getErrorObj();
			}
			// Each view takes one line: its name without the extension, a tab, then its content.
			answer.append(StaticFuncs.stripFileExtension(views[i].getName())).append('\t').append(new String(content)).append('\n');
		}
		return null;
	}
}
