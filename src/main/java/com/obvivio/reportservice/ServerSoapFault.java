package com.obvivio.reportservice;

import com.obvivio.reportcast.utils.beans.message.MessageItem;

import org.apache.axis.AxisFault;

/**
 * A SOAP fault the report server answered with; the error code is the server's.
 */
public class ServerSoapFault extends RuntimeException {

	/**
	 * Serialization version of this exception; the class carries no other state to version.
	 */
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ServerSoapFault(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	/**
	 * The code read from the fault's ErrorCode detail, such as
	 * LocalReportService.ERR_ITEM_NOT_FOUND.
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/** The parameters of the server's message, from the detail of the fault that is the cause. */
	public Object[] getParameters() {
		// Any cause other than an AxisFault gives an empty array, never null.
		return getCause() instanceof AxisFault ? new MessageItem((AxisFault) getCause()).getArguments() : new Object[0];
	}
}
