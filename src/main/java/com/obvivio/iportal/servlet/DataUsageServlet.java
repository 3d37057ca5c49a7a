/*
 * Returns system information from Utility.getSystemMDSInfo as JSON to a logged-in user. doPost
 * first runs authenticate, which also places the portal session on the request. Only then does it
 * ask Utility for the data, using the user info held in the session.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.activeportal.utils.Utility;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

public class DataUsageServlet extends HttpServlet {
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(req);
		requestHandler.setResponse(resp);
		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession();
		// remoteData stays null, so an unauthenticated caller gets the JSON literal null rather
		// than an error object.
		Object remoteData = null;
		if(!authenticate(req, resp)) {
			sendJSONResponse(resp, JSONSerializer.toJSON(remoteData));
			return;
		}
		sendJSONResponse(resp, JSONSerializer.toJSON(Utility.getSystemMDSInfo(userInfoBean)));
	}
	
	private boolean authenticate(HttpServletRequest req, HttpServletResponse resp) {
		// function checks if user is logged in already, 
		// return false if not
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(req);
		requestHandler.setResponse(resp);

		LoginHandler loginHandler = new LoginHandler();
		// A non-null MessageItem from LoginHandler means the login check failed. A null result
		// still needs a portal session before the caller counts as logged in.
		MessageItem loginErrorMsg = loginHandler.authenticate(requestHandler,false);

		if (loginErrorMsg != null) {
			return false;
		}
		
		// store the portal session on the request
		iPortalSession iPSession = loginHandler.getiPortalSession(requestHandler);			
		if(iPSession!=null){
			req.setAttribute("__portalSession", iPSession);
			return true;
		}
			
		return false;
	}
	
	private void sendJSONResponse(HttpServletResponse response, JSON jsonResponse) {
		try{
			ServletOutputStream out = response.getOutputStream();

			// The body is written as UTF-8 bytes to match the charset declared in the content
			// type.
			response.setContentType("text/javascript;charset=utf-8");
			out.write(jsonResponse.toString().getBytes("UTF-8"));  
			out.flush();
		}catch (IOException e) {  
			e.printStackTrace();  
		}  
	}
}
