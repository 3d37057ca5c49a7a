/*
 * Handles a logged-in client's request to begin activation: it checks the supplied code against
 * the remote activation service, and only if that service answers ok does it call
 * ActivationAPI.stopPlatformService. doGet hands off to doPost, which runs authenticate first and
 * then the validation and stop steps. Every outcome is written through sendJSONResponse as a small
 * JSON object. A "success" field marks success; otherwise a "key" field carries a message key
 * prefixed with ACTIVATION_CODE_. The code being compared against comes from the session attribute
 * activationCode.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.utils.ActivationAPI;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class ActivateServlet extends HttpServlet 
{	
	private static final long serialVersionUID = 1L;
	public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		requestHandler.setResponse(response);

		// An unauthenticated caller gets the literal JSON null as its body, not an object with a
		// key.
		if (!authenticate(request, response)) {
			sendJSONResponse(response, JSONSerializer.toJSON(null));
			return;
		}

		JSONObject retObj = new JSONObject();
		try {
			String data = requestHandler.getParameter("data");
			JSONObject jsonData = JSONObject.fromObject(data);
			String activationCode = (String) jsonData.get("activationCode");
			// Both codes are URL-encoded before being passed on. If either the activationCode
			// field or the session attribute is missing, trim or URLEncoder.encode throws, and the
			// catch below turns that into the key ACTIVATION_CODE_error.
			String sessionCode = (String)request.getSession().getAttribute("activationCode");
			String response1 = StaticFuncs.getActivationReponse(URLEncoder.encode(activationCode.trim(), "UTF-8"),  VersionInfo.instance().getVersion(), "initial", true, URLEncoder.encode(sessionCode, "UTF-8"));
			// Any answer other than ok, in any letter case, is reported back verbatim after the
			// prefix, so an answer of expired becomes ACTIVATION_CODE_expired, and
			// stopPlatformService is never reached.
			if(!"ok".equalsIgnoreCase(response1)) 
			{
				StaticFuncs.error("ActivateServlet", "Initial call Validation error from marketing service: error code = " + response1);
				retObj.put("key", "ACTIVATION_CODE_" + response1);
				sendJSONResponse(response, retObj);
				return;
			}

			Object result = ActivationAPI.stopPlatformService();
			// A MessageItem result signals that stopping failed; null or any other object counts
			// as success.
			if(result == null || !(result instanceof MessageItem)) 
			{
				retObj.put("success", "success");
			} 
			else 
			{
				MessageItem messageItem = (MessageItem)result;
				retObj.put("key", "ACTIVATION_CODE_" + messageItem.getKey());
			}
			sendJSONResponse(response, retObj);
		}
		catch(Exception e) 
		{
			retObj.put("key", "ACTIVATION_CODE_" + "error");
			sendJSONResponse(response, retObj);
		}
	}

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

	private void sendJSONResponse(HttpServletResponse response, JSON jObj) {
		try{
			ServletOutputStream out = response.getOutputStream();

			response.setContentType(CONTENT_TYPE);
			out.write(jObj.toString().getBytes("UTF-8"));  
			out.flush();
		}catch (IOException e) {  
			e.printStackTrace();  
		}

	}
}
