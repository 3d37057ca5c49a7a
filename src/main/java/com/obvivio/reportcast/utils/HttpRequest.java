package com.obvivio.reportcast.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A POST to the report server over HTTP: headers and content type first, then the body written
 * to getOutputStream, then the reply from getResponse. Also numbers the portal's requests.
 */
public class HttpRequest {

	/**
	 * Shared by every instance, so ids count across the whole class and start at 1.
	 */
	private static final AtomicLong instanceCount = new AtomicLong();

	private final HttpURLConnection connection;

	public HttpRequest(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The body is sent in 8192-byte chunks instead of being buffered whole to learn its
		// length. Headers and content type must be set before getOutputStream, because the request
		// starts going out then.
		connection.setChunkedStreamingMode(8192);
	}

	/**
	 * A new id for a request to the server, unique while the webapp runs.
	 */
	public static String getInstanceCount() {
		// incrementAndGet gives concurrent callers distinct ids without locking.
		return String.valueOf(instanceCount.incrementAndGet());
	}

	public void setContentType(String contentType) {
		connection.setRequestProperty("Content-Type", contentType);
	}

	public void setHeader(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	public OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public HttpResponse getResponse() throws IOException {
		return new HttpResponse(connection);
	}
}
