/*
 * Starts the real webapp in an embedded Jetty, with JSP support and optional context parameters
 * that override web.xml's, then sends plain HTTP requests to it. start must run before url or
 * request, because the connector's port is known only once it is bound. request returns the
 * status, Location, Set-Cookie values and body without following redirects, so tests can check
 * log-in redirects and cookies themselves.
 */
package com.obvivio.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.jasper.servlet.JspServlet;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the webapp from src/main/webapp, with the built classes, in an embedded Jetty on a free
 * localhost port.
 */
public class WebappServer {

	public static final String CONTEXT_PATH = "/iportal";

	private final Server server = new Server();
	private final ServerConnector connector = new ServerConnector(server);

	public WebappServer start() throws Exception {
		return start(new java.util.HashMap<String, String>());
	}

	/** Starts with these context parameters in place of web.xml's (e.g. SERVER_DEFAULT). */
	public WebappServer start(java.util.Map<String, String> contextParameters) throws Exception {
		connector.setHost("127.0.0.1");
		// Port 0 takes any free port. url() reads the bound port back from the connector.
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", CONTEXT_PATH);
		// the test class path holds the classes and libraries that WEB-INF would
		webapp.setParentLoaderPriority(true);
		// A failing webapp start makes server.start throw, instead of leaving an unavailable
		// context that answers 503.
		webapp.setThrowUnavailableOnStartupException(true);
		// Registers the Jasper initializer and an instance manager and runs container initializers
		// at context start, which JSP compilation needs outside a full Jetty distribution.
		webapp.setAttribute("org.eclipse.jetty.containerInitializers", java.util.Collections
				.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webapp.addBean(new org.eclipse.jetty.annotations.ServletContainerInitializersStarter(webapp), true);
		// The override descriptor is applied after web.xml, so each parameter given here replaces
		// the one of the same name there. An empty map yields an empty web-app element.
		StringBuilder override = new StringBuilder("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">");
		for (java.util.Map.Entry<String, String> e : contextParameters.entrySet()) {
			override.append("<context-param><param-name>").append(e.getKey()).append("</param-name><param-value>")
					.append(e.getValue()).append("</param-value></context-param>");
		}
		// A fresh temporary file per start, removed when the JVM exits.
		java.io.File file = java.io.File.createTempFile("override-web", ".xml");
		file.deleteOnExit();
		java.nio.file.Files.write(file.toPath(), override.append("</web-app>").toString().getBytes("UTF-8"));
		webapp.setOverrideDescriptor(file.getAbsolutePath());
		server.setHandler(webapp);
		server.start();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
	}

	public String url(String path) {
		// Valid only after start, when the connector holds its actual port.
		return "http://127.0.0.1:" + connector.getLocalPort() + CONTEXT_PATH + path;
	}

	/** Sends a request and returns the status and the body; a null body sends a GET. */
	public Response request(String path, String method, String contentType, byte[] body,
			String cookie) throws IOException {
		return request(path, method, contentType, body, cookie, new String[0]);
	}

	/** As request, with extra headers given as name, value, name, value, ... */
	public Response request(String path, String method, String contentType, byte[] body,
			String cookie, String... headers) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		// Only whole name, value pairs are used; a trailing lone name is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		// Redirects are returned as is, so callers see the 302 and its Location.
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(method);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", contentType);
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
		}
		Response response = new Response();
		response.status = con.getResponseCode();
		response.location = con.getHeaderField("Location");
		response.cookies = con.getHeaderFields().get("Set-Cookie");
		// For 400 and above, getInputStream throws, so the error stream is read instead. It can be
		// null, which leaves an empty body.
		InputStream in = response.status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		// Decoded as UTF-8 whatever charset the response declares.
		response.body = new String(bytes.toByteArray(), "UTF-8");
		return response;
	}

	public static class Response {
		public int status;
		public String location;
		public java.util.List<String> cookies;
		public String body;
	}
}
