package com.obvivio.reportcast.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can go back to its start once its first bytes have been looked at (for
 * example to check whether an upload is a zip file) as long as no more than LIMIT bytes were
 * read.
 */
public class ResetableInputStream extends InputStream {

	public static final int LIMIT = 64 * 1024;

	private final BufferedInputStream in;

	public ResetableInputStream(InputStream in) {
		// The buffer is as large as LIMIT, so the marked start stays in memory until LIMIT bytes
		// have been read.
		this.in = new BufferedInputStream(in, LIMIT);
		// The mark is set at position 0, before any read. After more than LIMIT bytes, reset
		// throws an IOException because the mark is no longer valid.
		this.in.mark(LIMIT);
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public int available() throws IOException {
		return in.available();
	}

	/**
	 * Goes back to the start of the stream.
	 */
	public synchronized void reset() throws IOException {
		in.reset();
		// Marking again at the start lets the stream be reset more than once.
		in.mark(LIMIT);
	}

	public boolean markSupported() {
		// mark is the inherited no-op, and reset always returns to the start whatever mark was
		// asked for, so the stream reports no mark support.
		return false;
	}

	public void close() throws IOException {
		in.close();
	}
}
