package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.idapiadapter.AcDownloadFileAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cube viewer's cube file (servlet/DownloadCube): the bytes of the file of fileid, else of name,
 * read from the report server for the user's session (in the connection of connectionHandle when
 * one is given); a refused request gets status 401 or 404 with the reason.
 */
public class DownloadCubeServlet extends AcServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AcRequestHandlerBean wsBean = authenticateOrRefuse(request, response);
		if (wsBean == null) {
			return;
		}
		// The name comes from the request only, not from the session or cookies.
		AcDownloadFileAdapter download = new AcDownloadFileAdapter(wsBean.getParameterFromHttpRequest("name", null));
		String fileId = wsBean.getParameterFromHttpRequest("fileid", null);
		// An empty fileid counts as absent, and then name alone identifies the file.
		if (fileId != null && fileId.length() > 0) {
			download.setFileId(fileId);
		}
		download.setParameterHandler(wsBean);
		byte[] content = (byte[]) download.execute();
		// Any failure of the download, not only a missing file, answers 404.
		if (content == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, download.getErrorObj().getMessage());
			return;
		}
		response.setContentType("application/octet-stream");
		// The whole file is held in memory, so its length is known before writing.
		response.setContentLength(content.length);
		response.getOutputStream().write(content);
	}
}
