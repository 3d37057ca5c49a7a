package com.obvivio.iportal.security;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks uploads before they go to the repository: whether a file type may be uploaded, and
 * (when upload security is enabled) the content of a file saved in the portal's temporary folder.
 */
public interface IUploadSecurityAdapter {

	/** @param extension the file's extension, null when it has none */
	boolean isFileTypeAllowed(HttpServletRequest request, String extension);

	/**
	 * @param file the path of the saved upload
	 * @param folder the repository folder it goes to
	 */
	boolean verifyFile(HttpServletRequest request, String file, String folder);

	/** Why the last check refused, or null. */
	String getErrorMessage(HttpServletRequest request);
}
