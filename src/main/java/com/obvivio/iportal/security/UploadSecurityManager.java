package com.obvivio.iportal.security;

import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the upload checks: the adapter class that the UPLOAD_SECURITY_ADAPTER setting names
 * (upload security is then enabled: every upload is saved and verified before it is sent), else
 * the plain check that a file has a type. When the named class cannot be made, uploads are refused.
 */
public class UploadSecurityManager {

	public static final String SETTING = "UPLOAD_SECURITY_ADAPTER";

	private static final Logger logger = Logger.getLogger(UploadSecurityManager.class.getName());

	private final HttpServletRequest request;
	private final String adapterClass;

	public UploadSecurityManager(HttpServletRequest request) {
		this.request = request;
		// Read once per manager, so a change to the setting applies only to managers made
		// afterwards.
		this.adapterClass = StaticFuncs.getSetting(SETTING, null);
	}

	public boolean isUploadSecurityEnabled() {
		// Enabled means only that a class is named, even when it cannot be made.
		return adapterClass != null;
	}

	/** @param error receives the key and message when the configured adapter cannot be made */
	public IUploadSecurityAdapter getUploadSecurityAdapter(MessageItem error) {
		if (adapterClass == null) {
			// Without a setting, any file with a non-empty extension passes and every saved file
			// verifies.
			return new PlainAdapter(null);
		}
		try {
			// A new adapter on each call, made with its no-argument constructor. Any failure lands
			// in the catch, including a class that is not an IUploadSecurityAdapter.
			return (IUploadSecurityAdapter) Class.forName(adapterClass).newInstance();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Upload security adapter " + adapterClass + " cannot be made for "
					+ request.getRequestURI(), e);
			error.setKey("error.addfile.verification.fail");
			error.setMessage("The upload security adapter " + adapterClass + " is not available.");
			// The returned adapter then refuses every upload, with the same message as error.
			return new PlainAdapter(error.getMessage());
		}
	}

	/** Allows every file that has a type, or, with a refusal, nothing. */
	private static class PlainAdapter implements IUploadSecurityAdapter {

		private final String refusal;

		PlainAdapter(String refusal) {
			this.refusal = refusal;
		}

		public boolean isFileTypeAllowed(HttpServletRequest request, String extension) {
			return refusal == null && extension != null && extension.length() > 0;
		}

		public boolean verifyFile(HttpServletRequest request, String file, String folder) {
			return refusal == null;
		}

		public String getErrorMessage(HttpServletRequest request) {
			return refusal;
		}
	}
}
