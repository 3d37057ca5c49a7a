package com.obvivio.reportcast.exceptions;

/**
 * An HTTP exchange with the report server failed.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the message; no cause is kept.
	 */
	public HttpException(String message) {
		super(message);
	}
}
