package com.obvivio.reportcast.exceptions;

/**
 * The report server refused the user's credentials or session.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the message; no cause is kept.
	 */
	public AuthenticationException(String message) {
		super(message);
	}
}
