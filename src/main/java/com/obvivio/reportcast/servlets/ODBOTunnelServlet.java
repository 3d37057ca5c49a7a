package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.idapiadapter.AcODBOTunnelAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.ODBOTunnelResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cube viewer's tunnel (servlet/ODBOTunnel), relayed to the report server's cube tunnel through
 * AcODBOTunnelAdapter: openConnection=true opens a connection for the user's session, else the
 * connection of connectionHandle is closed; answers the connection's handle as plain text. A
 * refused request gets status 401 or 500 with the reason.
 */
public class ODBOTunnelServlet extends AcServlet {

	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AcRequestHandlerBean wsBean = authenticateOrRefuse(request, response);
		if (wsBean == null) {
			return;
		}
		// openConnection is looked up in the request, session and cookies. Anything but "true"
		// (any case) means the connection is closed.
		AcODBOTunnelAdapter tunnel = new AcODBOTunnelAdapter(wsBean.getBooleanParameter("openConnection"));
		tunnel.setParameterHandler(wsBean);
		ODBOTunnelResponse tunnelResponse = (ODBOTunnelResponse) tunnel.execute();
		// A null response means the server refused, and its reason goes out with 500.
		if (tunnelResponse == null) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, tunnel.getErrorObj().getMessage());
			return;
		}
		response.setContentType("text/plain;charset=UTF-8");
		response.getOutputStream().write(tunnelResponse.getConnectionHandle().getBytes("UTF-8"));
	}
}
