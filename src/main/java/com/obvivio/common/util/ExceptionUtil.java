package com.obvivio.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exceptions as text for logs and error pages.
 */
public class ExceptionUtil {

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		// Prints the full trace, causes included; t must not be null.
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
