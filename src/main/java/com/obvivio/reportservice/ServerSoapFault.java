package com.obvivio.reportservice;

/**
 * A SOAP fault the report server answered with; the error code is the server's.
 */
public class ServerSoapFault extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ServerSoapFault(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
