package com.obvivio.ac.ajax;

import com.obvivio.ac.util.Utility;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * Hands an administration request to the handler its path names (/acadmin/GetUsers runs
 * handler.GetUsers, a new one per request), once the portal log-in of the session stands;
 * otherwise answers {"authenticated":false} as the portal's other JSON servlets do. An unknown
 * operation is answered 404.
 */
public class OperationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final String HANDLER_PACKAGE = "com.obvivio.ac.ajax.handler.";

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // GET is handled as POST, so every operation answers both.
        doPost(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
        requestHandler.setRequest(req);
        requestHandler.setResponse(res);
        MessageItem loginError = new LoginHandler().authenticate(requestHandler, false);
        // The bean serves only the log-in check and is released before any handler runs.
        requestHandler.release();
        if (loginError != null) {
            JSONObject refused = new JSONObject();
            refused.put("authenticated", Boolean.FALSE);
            // No handler runs for a session that is not logged in.
            Utility.sendJSONResponse(res, refused);
            return;
        }
        IOperationHandler handler = getHandler(req.getPathInfo());
        if (handler == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        handler.processRequest(req, res);
    }

    private static IOperationHandler getHandler(String path) {
        // One segment of a letter then word characters: "/GetUsers" loads handler.GetUsers, while
        // "/a.b", "/x/y" or a bare "/" gets 404, so no class outside the package is reached.
        if (path == null || !path.matches("/[A-Za-z]\\w*"))
            return null;
        try {
            Class<?> type = Class.forName(HANDLER_PACKAGE + path.substring(1));
            // A class that is not a handler, such as HttpWrapper, also gets 404. A handler needs a
            // public no-argument constructor.
            return IOperationHandler.class.isAssignableFrom(type) ? (IOperationHandler) type.newInstance() : null;
        } catch (ReflectiveOperationException e) {
            // no such class, or an abstract one
            return null;
        }
    }
}
