package com.obvivio.reportapi.enginemanager;

/**
 * A failure inside the report engine, with the engine's error code (0 when there is none).
 */
public class JREMException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 means the engine gave no code, not a real error code.
	 */
	private final int errorCode;

	/**
	 * The code is fixed at construction; the cause may be null.
	 */
	public JREMException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
