/*
 * Answers whether a named file can be found through an IPortalGetFileDetailsAdapter2 lookup, for a
 * logged-in user. doPost authenticates, reads fileName from the JSON in the data parameter and
 * runs the adapter. The answer comes only from the adapter's error object and is returned as a
 * fileExists flag. An unauthenticated request gets an object with authenticated set to false
 * instead.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.utils.LoginHandler;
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
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class CheckFileServlet extends HttpServlet{
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		this.doPost(request, response);
	}
	
	
	@Override
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
	   AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
	   requestHandler.setRequest(request);
	   requestHandler.setResponse(response);
	   
	   if (!authenticate(request, response)) {
	    	JSONObject unauthLoginResult = new JSONObject();
			unauthLoginResult.put("authenticated", Boolean.valueOf(false));
			sendJSONResponse(response, unauthLoginResult);
			return;
		}
	   // There is no try block here, so an absent or malformed data parameter throws out of doPost
	   // to the container instead of producing JSON.
	   String data = requestHandler.getParameter("data");
	   JSONObject jsonObj = JSONObject.fromObject(data);
	   String fileName = jsonObj.getString("fileName");
	   IPortalGetFileDetailsAdapter2 adapter = new IPortalGetFileDetailsAdapter2();
	   adapter.setHttpRequest(request);
	   adapter.setParameterHandler(requestHandler);
	   adapter.setFileName(fileName);
	   // Only the TimeStamp field is requested; its value is never read, only whether the lookup
	   // reports an error.
	   adapter.setResultDef(new String[]{"TimeStamp"});
	   adapter.execute();
	   MessageItem msg = adapter.getErrorObj();
	   JSONObject responseObj = new JSONObject();
	   // error key 3072: the file does not exist
	   if(msg != null && "3072".equalsIgnoreCase(msg.getKey())) {
		   responseObj.put("fileExists", false);
	   } else {
		   // Every other outcome, including an error with a different key, is reported as
		   // existing.
		   responseObj.put("fileExists", true);		   
	   }
	   sendJSONResponse(response, JSONSerializer.toJSON(responseObj));
   }
	
	/**
	 * Login passes only when LoginHandler reports no error and a portal session can also be
	 * obtained. That session is stored on the request under __portalSession for code later in the
	 * same request.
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
	
	private void sendJSONResponse(HttpServletResponse response, JSON jObj) {
		try{
			ServletOutputStream out = response.getOutputStream();

			response.setContentType("text/javascript;charset=utf-8");
			out.write(jObj.toString().getBytes("UTF-8"));  
			out.flush();
		}catch (IOException e) {  
			e.printStackTrace();  
		}  
	}
}
