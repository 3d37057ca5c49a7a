package com.obvivio.web;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import com.obvivio.activeportal.utils.ApplicationConfig;

/**
 * Start-up of the web application: loaded first by web.xml, it hands the servlet configuration to
 * ApplicationConfig and keeps the deployment settings that the rest of the code reads.
 */
public class StartupUtil extends HttpServlet {

	private static String installMode = null;
	private static boolean disablePing = false;

	/**
	 * Runs once when the container loads this servlet. Until then the static getters return null
	 * and false.
	 */
	public void init() throws ServletException {
		ApplicationConfig.setServletConfig(getServletConfig());
		ServletContext context = getServletContext();
		com.obvivio.reportcast.utils.StaticFuncs.setServletContext(context);
		com.obvivio.activeportal.utils.FileUtility.init(context);
		installMode = context.getInitParameter("INSTALL_MODE");
		// Boolean.valueOf is true only for "true", in any case. A missing or other value leaves
		// pinging on.
		disablePing = Boolean.valueOf(context.getInitParameter("DISABLE_PING")).booleanValue();
	}

	public static String getInstallMode() {
		return installMode;
	}

	public static boolean getDisablePing() {
		return disablePing;
	}
}
