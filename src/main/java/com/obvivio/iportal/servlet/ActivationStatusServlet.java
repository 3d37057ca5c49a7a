/*
 * Performs the activation itself with the code from the request's data parameter, and reports the
 * result as a JSON object whose status field is success or error. When reactivation is requested,
 * stopPlatformService and then checkPlatformServiceStop are called before ActivationAPI.activate
 * runs. Unlike the login-checked servlets alongside it, doPost makes no authentication call.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.utils.ActivationAPI;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class ActivationStatusServlet extends HttpServlet 
{

	private static final long serialVersionUID = 1L;
	public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		this.doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		requestHandler.setResponse(response);

		JSONObject retObj = new JSONObject();
		try
		{
			String data = requestHandler.getParameter("data");
			JSONObject jsonData = JSONObject.fromObject(data);
			String activationCode = (String) jsonData.get("activationCode");
			String reactivation = (String) jsonData.get("reactivation");
			// Only the string true, in any letter case, turns on reactivation; a missing field or
			// any other text goes straight to activation.
			if(reactivation != null && Boolean.parseBoolean(reactivation))
			{
				Object stopResult = ActivationAPI.stopPlatformService();
				// A failed stop ends the request here with the stop's message key as given,
				// without attempting activation.
				if(stopResult != null && stopResult instanceof MessageItem) 
				{
					MessageItem messageItem = (MessageItem)stopResult;
					retObj.put("status", "error");
					retObj.put("errorKey", messageItem.getKey());
					sendJSONResponse(response, retObj);
					return;
				}
				ActivationAPI.checkPlatformServiceStop();
			}
			Object result = ActivationAPI.activate(activationCode);
			if(result != null && result instanceof MessageItem) 
			{
				MessageItem messageItem = (MessageItem)result;
				retObj.put("status", "error");
				// Activation error keys are upper-cased, so a key of badCode is returned as
				// BADCODE; stop errors above keep their original case.
				retObj.put("errorKey", messageItem.getKey().toUpperCase());
			} 
			else 
			{
				retObj.put("status", "success");
				// On success, the code held in the session under activationCode is echoed back as
				// oldActivationCode.
				retObj.put("oldActivationCode", request.getSession().getAttribute("activationCode"));
				StaticFuncs.info("Activation code validated by server");
			}
			sendJSONResponse(response, retObj);
		}
		catch(Exception e) 
		{
			// Any exception, including a missing or malformed data parameter, yields the generic
			// errorKey ERROR.
			retObj.put("status", "error");
			retObj.put("errorKey", "ERROR");
			sendJSONResponse(response, retObj);
		}
	}

	private void sendJSONResponse(HttpServletResponse response, JSON jsonResponse) 
	{
		try
		{
			ServletOutputStream out = response.getOutputStream();
			response.setContentType(CONTENT_TYPE);
			out.write(jsonResponse.toString().getBytes("UTF-8"));  
			out.flush();
		}
		catch (IOException e) 
		{  
			e.printStackTrace();  
		}
	}
}
