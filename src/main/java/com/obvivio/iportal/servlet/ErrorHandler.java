/*
 * Renders the shared error page for a message key passed as the error_key parameter. It wraps the
 * key in a MessageItem, stores that as a request attribute and includes error.jsp. With no
 * error_key, nothing is written to the response.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorHandler extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger( UserProfileServlet.class.getName() );	  
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		this.doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		requestHandler.setResponse(response);
		
		String errorKey = requestHandler.getParameter("error_key");
		if (errorKey != null) {
			MessageItem errorObj = new MessageItem();
			errorObj.setKey(errorKey);
			// The item is flagged to stay on the current page and placed under __ERROR__MESSAGE;
			// request attributes stay visible to the JSP included in the same request.
			errorObj.setStayInThisPage(true);
			request.setAttribute("__ERROR__MESSAGE", errorObj);
			RequestDispatcher dispatcher = request.getRequestDispatcher("/iportal/activePortal/private/common/errors/error.jsp");
			dispatcher.include(request, response);
		}
		
	}

}
