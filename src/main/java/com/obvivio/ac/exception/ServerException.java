package com.obvivio.ac.exception;

import java.util.List;

/**
 * An error as the client is sent it: the error code and message of the server (or of an
 * ACException), with their parameters.
 */
public class ServerException {

    private final String errorCode;
    private final String message;
    /**
     * Null when the error has none.
     */
    private final List<String> parameters;

    public ServerException(ACException e) {
        // From an ACException the code and the message are the same digits, and the parameters are
        // null rather than empty.
        this(String.valueOf(e.getErrorCode()), e.getMessage(), null);
    }

    public ServerException(String errorCode, String message, List<String> parameters) {
        this.errorCode = errorCode;
        this.message = message;
        this.parameters = parameters;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
