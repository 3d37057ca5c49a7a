package com.obvivio.reportcast.utils.multipart;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a multipart/form-data request part by part as it arrives: nextPart moves to the next
 * part (skipping the rest of the current one), getFormPart gives it. Files are streamed, not
 * held in memory.
 */
public class MultiPartFormReader {

	/**
	 * The boundary may be quoted or not, and ends at a quote, semicolon or comma.
	 */
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";,]+)", Pattern.CASE_INSENSITIVE);
	/**
	 * The leading ";" or space keeps "filename=" from matching as the name.
	 */
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private final PushbackInputStream in;
	private final byte[] delimiter;
	private PartInputStream current;
	private FormPart part;
	private boolean formPart;
	private boolean finished;

	private MultiPartFormReader(PushbackInputStream in, String boundary) {
		this.in = in;
		this.delimiter = ("\r\n--" + boundary).getBytes();
		// the preamble, up to the first delimiter, reads as a part before the first one
		current = new PartInputStream(in, delimiter);
	}

	/** The reader of the request's body; IOException when it is not multipart. */
	public static MultiPartFormReader getFormReader(HttpServletRequest request) throws IOException {
		String contentType = request.getContentType();
		Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || !m.find()) {
			throw new IOException("The request is not multipart: " + contentType);
		}
		String boundary = m.group(1);
		// A CRLF is put before the body, so the first delimiter, which has no line end before it,
		// matches the same "\r\n--boundary" as the others.
		SequenceInputStream body = new SequenceInputStream(new ByteArrayInputStream("\r\n".getBytes()),
				new BufferedInputStream(request.getInputStream()));
		// PartInputStream pushes back up to delimiter length minus 1 bytes, that is boundary
		// length + 3. For boundary "abc" the delimiter is 7 bytes, up to 6 are unread, and the
		// buffer holds 7.
		return new MultiPartFormReader(new PushbackInputStream(body, boundary.length() + 4), boundary);
	}

	/** Moves to the next part; false after the last one. */
	public boolean nextPart() throws IOException {
		if (finished) {
			return false;
		}
		// After this, the stream is just past the delimiter, whatever the caller left unread of
		// the part.
		current.skipToEnd();
		int a = in.read();
		int b = in.read();
		// "--" after the delimiter marks the close delimiter, and so does the end of the body.
		// Otherwise the two bytes are taken as the line end after the delimiter and dropped.
		if (a == '-' && b == '-' || a == -1 || b == -1) {
			finished = true;
			part = null;
			return false;
		}
		String disposition = null;
		String contentType = null;
		// Headers end at an empty line. The end of the body also returns "", which ends the loop.
		for (String line = readLine(); line.length() > 0; line = readLine()) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				disposition = line;
			} else if (lower.startsWith("content-type:")) {
				contentType = line.substring(line.indexOf(':') + 1).trim();
			}
		}
		// The new stream must exist before FormPart, since a field's value is read from it in the
		// constructor.
		current = new PartInputStream(in, delimiter);
		formPart = disposition != null && disposition.toLowerCase().contains("form-data");
		String name = group(NAME, disposition);
		String fileName = group(FILENAME, disposition);
		if (fileName != null) {
			// Client folders are cut at the last "/" or "\", so "C:\docs\a.txt" gives "a.txt".
			fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		}
		part = new FormPart(name, fileName, contentType, current);
		return true;
	}

	/** Whether the current part is a form field or file (Content-Disposition: form-data). */
	public boolean isFormPart() {
		return formPart;
	}

	public FormPart getFormPart() {
		return part;
	}

	private static String group(Pattern pattern, String text) {
		Matcher m = pattern.matcher(text == null ? "" : text);
		return m.find() ? m.group(1) : null;
	}

	/** A header line (after the line end that ends the delimiter or the previous header). */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		// A lone "\r" is dropped, so both CRLF and LF end a line. Bytes are read one per char as
		// ISO-8859-1.
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("ISO-8859-1");
	}
}
