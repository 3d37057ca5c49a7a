package com.obvivio.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Bytes in memory as a read-only data source (for SOAP attachments).
 */
public class ByteArrayDataSource implements DataSource {

	private final String contentType;
	private final byte[] data;

	public ByteArrayDataSource(String contentType, byte[] data) {
		this.contentType = contentType;
		// The array is kept as given, not copied, so later changes to it show up in every stream
		// read afterwards.
		this.data = data;
	}

	public InputStream getInputStream() {
		// Each call returns a new stream that starts at the first byte, so the attachment can be
		// read more than once.
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("Read-only data source");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "ByteArrayDataSource";
	}
}
