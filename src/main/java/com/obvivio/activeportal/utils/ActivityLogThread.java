/*
 * Sends one usage record as a form POST to a configurable endpoint, written as a Runnable so it
 * can run off the caller's thread. When no activation code was supplied, it first asks
 * ActivationAPI for the license terms and takes the code from the response. Without a code,
 * nothing is sent. Any failure is logged and swallowed, and the finally block closes the stream
 * and the connection independently.
 */
package com.obvivio.activeportal.utils;

import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.provisioning.GetLicenseTermsResponse;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ActivityLogThread implements Runnable {
	private String activationCode = null;
	private String requestUri = null;
	private String activity = null;

	/**
	 * The code may be null, in which case run looks it up. The URI is resolved to component and
	 * activity details, and a non-blank activity overrides the one found from the URI.
	 */
	public ActivityLogThread(String code, String uri, String activity) {
		this.activationCode = code;
		this.requestUri = uri;
		this.activity = activity;
	}

	/**
	 * Leaves every field null, so run always looks the code up and passes a null URI to the
	 * details lookup.
	 */
	public ActivityLogThread() {
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		DataOutputStream request = null;
		try {
			if (this.activationCode == null) {
				Object obj = ActivationAPI.getLicenseTerms();
				// A MessageItem returned on failure fails this check, which leaves the code null
				// and skips the request.
				if (obj != null && obj instanceof GetLicenseTermsResponse) {
					this.activationCode = ((GetLicenseTermsResponse) obj)
							.getActivationCode();
				}
			}
			if (this.activationCode != null) {
				connection = (HttpURLConnection) new URL(
						StaticFuncs.getSetting("USAGE_LOG_URL", "http://localhost:8000/ux/")).openConnection();
				connection.setRequestMethod("POST");
				connection.setInstanceFollowRedirects(true);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				StringBuffer postData = new StringBuffer();
				// Only the activation code is URL-encoded; the product, version, component and
				// activity values are appended as they are.
				postData.append("acode=").append(
						URLEncoder.encode(this.activationCode, "UTF-8"));
				postData.append("&product=").append(StaticFuncs.getProductName());
				postData.append("&version=").append(
						VersionInfo.instance().getVersion());
				String path = StaticFuncs.getActiviyDetails(this.requestUri);
				if (path != null) {
					// Details are "component,activity"; an explicit activity takes precedence
					String tokens[] = path.split(",");
					// If the explicit activity is blank and the details have no second token, as
					// with "files" or "files,", tokens[1] throws. The catch below then logs it and
					// no request is sent.
					if (tokens[0].length() > 0) {
						postData.append("&comp=").append(tokens[0]);
					}
					if (this.activity != null && this.activity.trim().length() > 0) {
						postData.append("&activity=").append(this.activity);
					} else if (tokens[1].length() > 0) {
						postData.append("&activity=").append(tokens[1]);
					}
				}
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// This character count equals the bytes sent, because writeBytes writes one byte
				// per character.
				connection.setRequestProperty("Content-Length", ""
						+ postData.length());
				request = new DataOutputStream(connection.getOutputStream());
				request.writeBytes(postData.toString());
				request.flush();
				// Opening the input stream completes the exchange; the response body is never
				// read.
				connection.getInputStream();
			}
		} catch (Exception e) {
			StaticFuncs.error(ActivityLogThread.class.getName(),
					"Unable to log the activity", e);
		} finally {
			try {
				if (request != null) {
					request.close();
					request = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept in its own try block so a failed stream close does not skip the disconnect.
			try {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
