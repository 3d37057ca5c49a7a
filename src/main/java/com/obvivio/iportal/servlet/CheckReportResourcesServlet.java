/*
 * Runs a resource check for a report design on behalf of a logged-in user and returns the
 * adapter's CheckReportResourcesResponse serialized to JSON. doPost reads the user info from the
 * session, authenticates, and then hands off to the static checkReportResources. That method needs
 * only an AcRequestHandlerBean carrying the request. Unauthenticated callers receive an object
 * with authenticated set to false instead.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcCheckReportResourcesAdapter;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.CheckReportResourcesResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class CheckReportResourcesServlet extends HttpServlet{
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		requestHandler.setResponse(response);
		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession();
		boolean isAuthenticated = authenticate(request, response);
		if (!isAuthenticated) {
			JSONObject unauthLoginResult = new JSONObject();
			unauthLoginResult.put("authenticated", Boolean.valueOf(false));
			sendJSONResponse(response, unauthLoginResult);
			return;
		}
		CheckReportResourcesResponse res = checkReportResources(userInfoBean,requestHandler); 
		// JSONSerializer turns the response bean into a JSON object built from its properties.
		JSON resp = JSONSerializer.toJSON(res);
		sendJSONResponse(response, resp);
	}

	public static CheckReportResourcesResponse checkReportResources(UserInfoBean userInfoBean, AcRequestHandlerBean requestHandler){
		String data = requestHandler.getParameter("data");
		JSONObject jsonObj = JSONObject.fromObject(data);
		// The report path is read from the report key, not fileName as in CheckFileServlet.
		// Invalid data or a missing key makes JSONObject throw out of this method.
		String fileName = jsonObj.getString("report");
		AcCheckReportResourcesAdapter adapter = new AcCheckReportResourcesAdapter();
		adapter.setParameterHandler(requestHandler);
		adapter.setFileName(fileName);
		// The file type is fixed to rptdesign, so every check is treated as a report design
		// regardless of the name's extension.
		adapter.setFileType("rptdesign");
		// The cast expects execute to return a CheckReportResourcesResponse; any other non-null
		// result throws ClassCastException.
		CheckReportResourcesResponse response = (CheckReportResourcesResponse) adapter.execute();		
		return response;
	}
	/**
	 * Same two-step login check as the other servlets: a LoginHandler error or a missing portal
	 * session fails it, and success leaves the session on the request as __portalSession.
	 */
	private boolean authenticate(HttpServletRequest request,HttpServletResponse response) {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		requestHandler.setResponse(response);

		LoginHandler loginHandler = new LoginHandler();
		MessageItem loginErrorMsg = loginHandler.authenticate(requestHandler,false);

		if (loginErrorMsg != null) {
			return false;
		}
		iPortalSession iPSession = loginHandler.getiPortalSession(requestHandler);			
		if(iPSession!=null){
			request.setAttribute("__portalSession", iPSession);
			return true;
		}			
		return false;
	}

	private void sendJSONResponse(HttpServletResponse response, JSON jObj) 
	{
		try
		{
			ServletOutputStream out = response.getOutputStream();
			response.setContentType("text/javascript;charset=utf-8");
			out.write(jObj.toString().getBytes("UTF-8"));  
			out.flush();
		}
		catch (IOException e) 
		{  
			e.printStackTrace();  
		}  
	}
}
