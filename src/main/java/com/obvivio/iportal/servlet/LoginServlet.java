/*
 * Logs a user in and writes a status reply through Utility.printInfo2Response. doPost calls
 * authenticate with a Properties object that collects any error. On success it may keep a license
 * activation code in the session, and handleServletRequest then writes the session's identifiers
 * with status Succeeded. On failure it writes a localized error with status Failed. The user map
 * and the parameter handler are released after either path.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.utils.ActivationAPI;
import com.obvivio.activeportal.utils.Utility;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.servlets.AcServlet;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.DefaultParamHandler;
import com.obvivio.reportcast.utils.HttpResponse;
import com.obvivio.reportcast.utils.UserMap;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.provisioning.GetLicenseTermsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends AcServlet
{
	public static final String LOGIN_STATUS_SUCCEEDED = "Succeeded";
	public static final String LOGIN_STATUS_FAILED = "Failed";
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) 
			throws ServletException, IOException
	{
		doPost(req,res);
	}
	
	
	public void doPost(HttpServletRequest req, HttpServletResponse res) 
												throws ServletException, IOException
	{	
		DefaultParamHandler handler = new DefaultParamHandler();
		handler.setRequest(req);
		Properties propsError = new Properties();
		UserMap userMap = authenticate(req, res, null, propsError);
		if(userMap != null)
		{			
			AcRequestHandlerBean rh = new AcRequestHandlerBean();
			rh.setRequest(req);
			UserInfoBean uiBean = rh.getUserInfoBeanFromSession();
			
			// License terms are checked only for an enterprise repository. When activation is
			// required, the code is kept in the HTTP session under activationCode for later pages.
			if(uiBean.isEnterpriseRepository()){
				Object obj =  ActivationAPI.getLicenseTerms();

				if(obj != null && obj instanceof GetLicenseTermsResponse)
				{
					GetLicenseTermsResponse resp = (GetLicenseTermsResponse) obj;
					if(resp.getRequiresActivation() != null && resp.getRequiresActivation())
					{
						req.getSession().setAttribute("activationCode",resp.getActivationCode());
					}	
				}
			}
			
			handleServletRequest(req,res,userMap,handler);
		}
		else
		{
			MessageItem msgItem = (MessageItem) propsError.get("errorObj");
			// This generic text stays if there is no error item or if neither bundle yields a
			// non-empty message.
			String err = "Failed to login.";
			if(msgItem != null)
			{
				String tmpErr = this.getErrorMessage(msgItem);
				if(tmpErr != null && tmpErr.length() > 0)
				{
					err = tmpErr;
				}
			}
			
			Utility.printInfo2Response(
				null,
				res, 
				err, 
				LOGIN_STATUS_FAILED);
		}
		
		// The map is released only after the reply is written, and only when authentication
		// produced one.
		if(userMap != null)
		{
			userMap.release();
		}
		
		handler.release();
	}
	
	/**
	 * Looks the message up in the report-server error bundle first and falls back to the portal
	 * resources bundle; it returns null if both miss.
	 */
	protected String getErrorMessage(MessageItem messageItem)
	{
		String errorMessage = MessageBean.getMessage("com.obvivio.reportcast.resources.ErrorMessages", messageItem);
		if(errorMessage == null)
		{
			errorMessage = MessageBean.getMessage("com.obvivio.activeportal.resources.ActivePortalResources", messageItem);
		}
		return errorMessage;
	}

	protected void handleServletRequest
		(HttpServletRequest req, HttpServletResponse res, UserMap userMap, DefaultParamHandler handler)
		throws ServletException, IOException
	{
		String iPortalID = userMap.getIPortalID();
		String volumeProfile = userMap.getVolumeProfile();
		String repositoryType = userMap.getRepositoryType();
		String buildNumber = VersionInfo.instance().getBuildNumber();
		
		// Each entry is a key=value string. The reply carries the portal ID, repository type,
		// volume profile, HTTP session ID and build number. getSession() creates a session if none
		// exists yet.
		ArrayList<String> extraKVList = new ArrayList<String>();
		extraKVList.add("iPortalId=" + iPortalID);
		extraKVList.add("repositoryType=" + repositoryType);
		extraKVList.add("__vp=" + volumeProfile);
		extraKVList.add("httpSessionId=" + req.getSession().getId());
		extraKVList.add("build=" + buildNumber);
		
		Utility.printInfo2Response(
			extraKVList, res, 
			null, 
			LOGIN_STATUS_SUCCEEDED);
	}


	protected HttpResponse submitRequest(
		HttpServletRequest req, 
		DefaultParamHandler handler, 
		UserMap userMap)
		throws ServletException
	{
		return null;
	}
	
}
