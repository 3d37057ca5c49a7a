package com.obvivio.reportcast.dstruct;

import java.util.Properties;

/**
 * An error reported by a servlet: named properties (errorcode, message, PARAMETER1..3, ...) and
 * the exception that caused it.
 */
public class ErrorObject {

	private final Properties properties = new Properties();

	private Exception clientException;

	public void setProperty(String name, String value) {
		// A null value is skipped, leaving any earlier value of the name in place; Properties
		// cannot hold null.
		if (value != null) {
			properties.setProperty(name, value);
		}
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public String getErrorCode() {
		return getProperty("errorcode");
	}

	public String getMessage() {
		String message = getProperty("message");
		// The "message" property wins; the exception's message is only the fallback and may itself
		// be null.
		return (message == null && clientException != null) ? clientException.getLocalizedMessage() : message;
	}

	public void setClientException(Exception e) {
		clientException = e;
	}
}
