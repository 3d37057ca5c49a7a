package com.obvivio.reportcast.utils.logging;

import java.io.IOException;

/**
 * A destination for log text.
 */
public abstract class LogWriter {

	/**
	 * Write failures reach the caller as IOException.
	 */
	public abstract void write(String str) throws IOException;

}
