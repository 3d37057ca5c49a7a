package com.obvivio.sso.saml.client.exception;

/**
 * A failure of single sign-on. The constants are the kinds of failure; a thrown exception carries
 * the code of its kind, which callers compare with getCode().
 */
public class AcSAMLSSOClientException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The identity provider refused or did not answer the sign-in or log-out request. */
	public static final AcSAMLSSOClientException FAIL_TO_PROCESS_REQUEST = new AcSAMLSSOClientException(1,
			"The sign-in service could not process the request");

	/** The identity provider cannot be reached. */
	public static final AcSAMLSSOClientException SERVICE_UNAVAILABLE = new AcSAMLSSOClientException(2,
			"The sign-in service is unavailable");

	/**
	 * 1 or 2. Thrown exceptions are new objects, so compare codes, not references to the kind
	 * constants.
	 */
	private final int code;

	private AcSAMLSSOClientException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** A failure of the given kind, with its detail and cause. */
	public AcSAMLSSOClientException(AcSAMLSSOClientException kind, String detail, Throwable cause) {
		// For example, FAIL_TO_PROCESS_REQUEST with "status null" reads "The sign-in service could
		// not process the request: status null".
		super(kind.getMessage() + ": " + detail, cause);
		this.code = kind.code;
	}

	public int getCode() {
		return code;
	}
}
