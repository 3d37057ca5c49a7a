package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;

import java.util.Locale;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters of one AJAX request, refusing values that carry markup or script.
 */
public class HttpWrapper {

    private static final Logger logger = Logger.getLogger(HttpWrapper.class.getName());

    /** A tag, a javascript: URL or an event handler attribute. */
    private static final Pattern XSS = Pattern.compile("<\\s*[a-z/!?]|javascript\\s*:|\\bon[a-z]+\\s*=",
            Pattern.CASE_INSENSITIVE);

    /**
     * The code of the refusal; the client gets it as the exception's message.
     */
    private static final int INVALID_INPUT = 70007;

    private final HttpServletRequest request;
    /**
     * Null until setLocale is called; it is handed to ACException unchanged.
     */
    private Locale locale;

    public HttpWrapper(HttpServletRequest request) {
        this.request = request;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getParameter(String name) throws ACException {
        return getParameter(name, true);
    }

    /**
     * The parameter's value (null when absent), checked for markup or script when check is true.
     */
    public String getParameter(String name, boolean check) throws ACException {
        String value = request.getParameter(name);
        // An absent parameter comes back as null and skips the check.
        if (check && value != null)
            checkXSS(name, value, true);
        return value;
    }

    /**
     * Logs a value that carries markup or script, and refuses it when throwError is true.
     */
    public void checkXSS(String name, String value, boolean throwError) throws ACException {
        // One match anywhere refuses the whole value. "2<3" passes; "<b", "ONLOAD =" and even
        // "only=1" are refused, since any word beginning with on before = counts.
        if (value != null && XSS.matcher(value).find()) {
            // Only the parameter's name is logged, never its value.
            logger.warning("The value of " + name + " holds markup or script");
            if (throwError)
                throw new ACException(INVALID_INPUT, locale);
        }
    }
}
