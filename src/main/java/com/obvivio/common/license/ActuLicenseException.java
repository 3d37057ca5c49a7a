package com.obvivio.common.license;

/**
 * The licence does not allow what was asked; carries the licence error code.
 */
public class ActuLicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ActuLicenseException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
