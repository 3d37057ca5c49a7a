package com.obvivio.reportservice;

import org.apache.axis.AxisFault;

/**
 * A report service call failed. The cause is the engine's error (a JREMException with its code)
 * or, for the report server, the AxisFault it answered with.
 */
public class ActuReportServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when there is no specific engine code.
	 */
	private final int errorCode;

	public ActuReportServiceException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public AxisFault getAxisFault() {
		// Null for engine errors and any other cause that is not an AxisFault.
		return getCause() instanceof AxisFault ? (AxisFault) getCause() : null;
	}
}
