package com.obvivio.reportcast.utils.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * The content of one part of a multipart body: reads the underlying stream up to the next
 * delimiter ("\r\n--" and the boundary), which it consumes and then reports as the end.
 */
public class PartInputStream extends InputStream {

	private final PushbackInputStream in;
	private final byte[] delimiter;
	private boolean ended;

	PartInputStream(PushbackInputStream in, byte[] delimiter) {
		this.in = in;
		this.delimiter = delimiter;
	}

	public int read() throws IOException {
		if (ended) {
			return -1;
		}
		int b = in.read();
		if (b == -1) {
			// A body that ends before the delimiter is an error, not a normal end.
			throw new IOException("The multipart body ends inside a part");
		}
		// Only a byte equal to the delimiter's first byte starts a look-ahead.
		if (b != (delimiter[0] & 0xff)) {
			return b;
		}
		byte[] ahead = new byte[delimiter.length - 1];
		int n = 0;
		while (n < ahead.length) {
			int c = in.read();
			if (c == -1) {
				break;
			}
			ahead[n++] = (byte) c;
			// Bytes are compared as they arrive. On a mismatch the mismatching byte is kept and
			// counted in n.
			if (ahead[n - 1] != delimiter[n]) {
				break;
			}
		}
		// n alone is not enough: a mismatch at the last position also leaves n at full length.
		if (n == ahead.length && ahead[n - 1] == delimiter[n]) {
			ended = true;
			return -1;
		}
		// Bytes after the first are pushed back and scanned again, so a delimiter that starts
		// inside them is still found.
		in.unread(ahead, 0, n);
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1) {
				break;
			}
			b[off + n++] = (byte) c;
		}
		// -1 is returned only when nothing was read and len > 0. A len of 0 returns 0.
		return n == 0 && len > 0 ? -1 : n;
	}

	/** Reads past the rest of the part. */
	void skipToEnd() throws IOException {
		// Reading through read() also consumes the delimiter itself.
		while (read() != -1) {
		}
	}
}
