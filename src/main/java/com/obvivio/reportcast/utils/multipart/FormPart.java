package com.obvivio.reportcast.utils.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One part of a multipart/form-data body: its field name, and either its value (read as
 * ISO-8859-1 text) or, for a file, its file name, content type and content stream.
 */
public class FormPart {

	private final String name;
	private final String fileName;
	private final String contentType;
	private final PartInputStream input;
	private String value;

	FormPart(String name, String fileName, String contentType, PartInputStream input) throws IOException {
		this.name = name;
		this.fileName = fileName;
		this.contentType = contentType;
		this.input = input;
		// A field's value is read in full here, which moves the shared stream to the part's end. A
		// file keeps the stream, and it can be read only while this part is current.
		if (fileName == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int c = input.read(); c != -1; c = input.read()) {
				bytes.write(c);
			}
			// ISO-8859-1 maps each byte to one char, so getBytes("ISO-8859-1") gives the exact
			// bytes back for decoding in another charset.
			value = bytes.toString("ISO-8859-1");
		}
	}

	public String getName() {
		return name;
	}

	public boolean isFile() {
		return fileName != null;
	}

	/** The file's name without the client's folders, or null for a field. */
	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public String getValue() {
		return value;
	}

	/**
	 * For a field, the value has already consumed this stream, so it is at its end.
	 */
	public InputStream getInputStream() {
		return input;
	}
}
