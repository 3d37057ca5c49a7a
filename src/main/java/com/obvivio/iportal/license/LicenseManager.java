package com.obvivio.iportal.license;

import com.obvivio.activeportal.utils.FileUtility;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The options that the portal's licence (/WEB-INF/aciportallicense.xml, as uploaded) grants for the
 * local repository. A licence counts only once its signature is verified with the product's key,
 * which this build does not hold: no licence file is accepted, so no option is granted.
 */
public class LicenseManager {

	private static transient Logger logger = Logger.getLogger(LicenseManager.class.getName());

	public static final String LICENSE_FILE = "/WEB-INF/aciportallicense.xml";

	/** The option that allows viewing only (no folder view of its own). */
	public static final String SV_OPTION = "SV";

	public static ArrayList getSupportedOptions() {
		String path = FileUtility.getRealPath(LICENSE_FILE);
		// The file's presence is only logged; its content is never read.
		if (path != null && FileUtility.isFileExists(path)) {
			logger.warning("The licence " + path + " cannot be verified: no option is granted");
		}
		// A new, empty list on every call, so callers may change it and no option is granted.
		return new ArrayList();
	}

	public static boolean isSVAllowed(Object license, boolean logRefusal) {
		// Always false here, since the list is empty. logRefusal only decides whether the refusal
		// is logged.
		boolean allowed = getSupportedOptions().contains(SV_OPTION);
		if (!allowed && logRefusal) {
			logger.warning("The licence does not grant option " + SV_OPTION);
		}
		return allowed;
	}
}
