package com.obvivio.reportcast.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The server's reply to an HttpRequest: status and body (the error body when the
 * status is not a success).
 */
public class HttpResponse {

	private final HttpURLConnection connection;

	HttpResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	public int getStatus() throws IOException {
		return connection.getResponseCode();
	}

	public InputStream getInputStream() throws IOException {
		// For a status of 400 or more, getInputStream throws, so the error stream is read instead.
		// That stream is null when the server sent no body.
		return getStatus() < 400 ? connection.getInputStream() : connection.getErrorStream();
	}
}
