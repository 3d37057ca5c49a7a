/*
 * Answers whether a report has any parameter the user must see, as JSON {"hasParameters":
 * true|false}. Each request is authenticated first, which stores the portal session on the
 * request; callers who fail get a serialized UserProfile marked not authenticated. The report name
 * comes from the "report" field of the JSON in the data parameter. The parameter list comes from
 * the report service for the request's locale.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.activeportal.utils.UserProfile;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportapi.engine.ReportParameter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 *	Servlet implementation class ReportParamServlet
 *
 */
public class ReportParamServlet extends HttpServlet 
{
	//	Implements the Serializable interface - suppresses warning
	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger(ReportParamServlet.class.getName());
	public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
												throws ServletException, IOException
	{
		this.doPost(request, response);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) 
												throws ServletException, IOException
	{
		AcRequestHandlerBean rb = new AcRequestHandlerBean();
		rb.setRequest(request);
		rb.setResponse(response);
		
		if(!authenticate(request,response))
		{
			UserProfile profile = new UserProfile();
			profile.setAuthenticated(false);
			sendJSONResponse(response,JSONSerializer.toJSON(profile));
			return;
		}

		// The data parameter must hold a JSON object whose report field is a string, since the
		// value is cast to String.
		JSONObject jsonObj =  JSONObject.fromObject(rb.getParameter("data"));
		String report =  (String)jsonObj.get("report");
		// Stays false when the service is unavailable, the list is empty, every parameter is
		// hidden, or the lookup throws.
		boolean hasUserParameter =  false;
		
		// look for at least one report parameter that is not hidden
		List rptParamList = null;
		try 
		{
			IActuReportService iActuReportService = ReportServiceProxy.getService(rb);	
			if(iActuReportService != null)
			{
				rptParamList = iActuReportService.getReportParameters(report, 0, rb.getJavaLocale(), false, null);	
				if(rptParamList!=null && rptParamList.size() >0)
				{
					for(Iterator iterator = rptParamList.iterator(); iterator.hasNext(); )
					{
						ReportParameter param = (ReportParameter) iterator.next();
						// The loop stops at the first visible parameter, since one is enough to
						// answer true.
						if(!param.getIsHidden())
						{
							hasUserParameter = true;
							break;
						}
						
					}					
				}				
			}			
		} 
		catch (Exception e) 
		{
			// Failures are only logged; the reply still goes out with hasParameters false.
			logger.severe("Report Execution failed: "	+ e.getLocalizedMessage());
		}
		
		JSONObject obj =  new JSONObject();
		obj.put("hasParameters", hasUserParameter);

		sendJSONResponse(response,JSONSerializer.toJSON(obj));
	}
	

	/**
	 * send the JSON response back 
	 *  
	 * @param res
	 * @param json
	 */
	private void sendJSONResponse(HttpServletResponse res, JSON json)
	{
		// An IOException is printed and swallowed, so the caller never learns the write failed.
		try 
		{
			ServletOutputStream os = res.getOutputStream();
			res.setContentType(CONTENT_TYPE);
			os.write(json.toString().getBytes("UTF-8"));
			os.flush();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A non-null result from LoginHandler.authenticate means failure. Otherwise the portal
	 * session, if one is found, is stored under __portalSession and the request is allowed.
	 */
	private boolean authenticate(HttpServletRequest req, HttpServletResponse res) 
	{
		AcRequestHandlerBean rb = new AcRequestHandlerBean();
		rb.setRequest(req);
		rb.setResponse(res);

		LoginHandler handler = new LoginHandler();

		if(handler.authenticate(rb,false) != null) 
		{
			return false;
		}
		
		iPortalSession portalSession = handler.getiPortalSession(rb);
		if (portalSession != null)
		{
			req.setAttribute("__portalSession", portalSession);
			return true;
		}
		else
		{
			return false;
		}
	}

}
