package com.obvivio.ac.ajax;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An administration operation: it reads one request and writes its whole answer.
 */
public interface IOperationHandler {

    /**
     * Runs on a fresh instance for each request, so its fields are never shared.
     */
    void processRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse);
}
