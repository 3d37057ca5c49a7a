/*
 * At class load, builds a TLS SSLContext with no key managers, the default trust managers and a
 * new SecureRandom, and installs it as the process-wide default; any exception is only printed.
 */
package com.obvivio.iportal.servlet;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.servlet.http.HttpServlet;

public class TrustAllServlet extends HttpServlet {

	static {
		try {
			String protocols[] = { "TLSv1", "TLSv1.1", "TLSv1.2" };

			SSLContext sc = SSLContext
					.getInstance("TLS");

			sc.init(new KeyManager[0],
					null,
					new SecureRandom());

			SSLParameters sslparams = sc.getDefaultSSLParameters();

			sslparams.setProtocols(protocols);

			SSLContext.setDefault(sc);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
