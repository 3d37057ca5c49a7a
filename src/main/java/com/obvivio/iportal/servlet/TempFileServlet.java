package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.iportal.common.IPortalConsts;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Hands a file that the portal made in a folder of its temporary directory (such as the web
 * archive of the skin manager) to a user with the Customize feature: /FOLDER/FILE, saved by the
 * browser with save=true.
 */
public class TempFileServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession(false);
		UserInfoBean userInfo = session == null ? null : (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
		// Only a session user with the Customize feature gets any file. Everyone else gets 403
		// before the path is read.
		if (userInfo == null || !userInfo.getFeatureOptionsBean().isCustomizeFeature()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String path = request.getPathInfo();
		String[] parts = path == null ? new String[0] : path.substring(1).split("/");
		// Requires exactly two segments, neither starting with a dot. "/skins/a.war" maps to
		// TEMP/skins/a.war, while "/a/../b" or "/a" gives 404.
		File file = parts.length == 2 && !parts[0].startsWith(".") && !parts[1].startsWith(".")
				? new File(new File(FileUtility.getTemporaryDirectory(), parts[0]), parts[1]) : null;
		if (file == null || !file.isFile()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType("application/octet-stream");
		// Only the exact value "true" sends Content-Disposition with the file's name.
		if ("true".equals(request.getParameter("save"))) {
			response.setHeader("Content-Disposition", "attachment; filename=\"" + parts[1] + "\"");
		}
		response.setContentLength((int) file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}
}
