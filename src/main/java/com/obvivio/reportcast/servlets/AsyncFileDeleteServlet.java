/*
 * Deletes one repository file for an authenticated caller and replies with a small JSON object.
 * Both GET and POST run the same steps: check the login, read the file name from a JSON "data"
 * parameter, delete that file through an AcDeleteFileAdapter, then report the outcome.
 * authenticate also puts the portal session on the request before the adapter runs.
 */
package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.idapiadapter.AcDeleteFileAdapter;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.AdministrateResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class AsyncFileDeleteServlet extends HttpServlet {

	public void doGet( HttpServletRequest request, HttpServletResponse response ) 
		throws ServletException, IOException {
		// GET is handled exactly like POST, so either verb performs the delete.
		doPost( request, response );
	}
	
	  @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		AcRequestHandlerBean wsBean = new AcRequestHandlerBean();
		wsBean.setRequest( request );
		wsBean.setResponse( response );
		boolean bSuccess = authenticate(request, response);
		
		JSONObject jsonResp = new JSONObject();		
		
	    // A failed login returns only {"authenticated":false}, with no "success" key, and nothing
	    // is deleted.
	    if (bSuccess == false) {
	    	jsonResp.put("authenticated", Boolean.valueOf(false));
	    	sendJSONResponse(response, jsonResp);
	    	return;
	    }
		
		// The "data" parameter must be a JSON object with a "name" string; that name is decoded by
		// StaticFuncs.decode before it is used as the file name.
		JSONObject jsonData = JSONObject.fromObject(wsBean.getParameter("data"));
				
		String stmp = jsonData.getString("name");
		
		AcDeleteFileAdapter dfAdapter = new AcDeleteFileAdapter();
		dfAdapter.setParameterHandler(wsBean);
		dfAdapter.setFileName(StaticFuncs.decode(stmp));
		
		AdministrateResponse adminResponse = (AdministrateResponse)dfAdapter.execute();
		
		// Only a null adapter result counts as failure; any non-null response yields
		// {"success":true}.
		if (adminResponse == null){
			jsonResp.put("success",Boolean.valueOf(false));
			sendJSONResponse(response, jsonResp);
			return;
		}
		
		jsonResp.put("success",Boolean.valueOf(true));
		
		sendJSONResponse(response, jsonResp);
		return;
	}
	
	  private boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
		AcRequestHandlerBean wsBean = new AcRequestHandlerBean();
		wsBean.setRequest(request);
		wsBean.setResponse(response);

		boolean bSuccess = false;

		LoginHandler loginHandler = new LoginHandler();
		// A null result from LoginHandler.authenticate counts as passing, but a portal session
		// must also exist before the caller is accepted.
		if (loginHandler.authenticate(wsBean, false) == null) {
			iPortalSession iportalsession = loginHandler.getiPortalSession(wsBean);
			if (null!= iportalsession){
				bSuccess = true;
				request.setAttribute("__portalSession", iportalsession);	
			}
		}
		return bSuccess;
	}

	private void sendJSONResponse(HttpServletResponse response, JSON json) {
		try {
			ServletOutputStream outstream = response.getOutputStream();
			// The bytes are encoded as UTF-8 to match the declared charset; an IOException is only
			// printed, so the client may get an empty reply.
			response.setContentType("text/javascript;charset=utf-8");
			outstream.write(json.toString().getBytes("UTF-8"));
			outstream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
