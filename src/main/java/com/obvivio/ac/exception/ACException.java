package com.obvivio.ac.exception;

import java.util.Locale;

/**
 * A failure of an administration request, known by its error code (700xx); the message is the
 * code, for the client to show in its locale.
 */
public class ACException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ACException(int errorCode, Locale locale) {
        // The message is the bare code, e.g. "70007"; the locale is not used here.
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
