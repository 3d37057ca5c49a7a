package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.sso.saml.client.AcSAMLSSOClient;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcSsoLogoutAction extends AcBaseAction
{
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{		
		try
		{                        
			AcRequestHandlerBean requestBean = new AcRequestHandlerBean();
			requestBean.setRequest(request);            
			UserInfoBean ui = requestBean.findBestMatchUserInfoBean();

			/*set the HTTP header field named "Expires" to a date in the past. If a browser sees this header field, 
		           and the current date/time is after this date/time, the item should expire immediately, i.e., it
		           should no longer display it.
			 * */
			response.setHeader("Expires", "-1");
        
			// Without a SAML session index the user did not log in via SSO, so local session
			// invalidation is enough.
			if(null == request.getSession().getAttribute("saml.session.index") || "".equals(request.getSession().getAttribute("saml.session.index"))) { 

				//nothing to do : except destroying HttpSession
				request.getSession().invalidate();
				
				if(request.getParameter("fromActivation") != null
						&& Boolean.parseBoolean(request.getParameter("fromActivation"))) {
					// getSession() here creates a fresh session, so the flag survives the
					// redirect.
					request.getSession().setAttribute("fromActivation", "true");
				}
                        
                        	response.sendRedirect(request.getContextPath());
			}else {
				AcSAMLSSOClient.getInstance().singleLogout(ui.getAuthid(), "/iportal", request, response);            	
	        }

		}catch (Exception e) {
			// Any failure, including single logout, falls back to a local logout and redirect.
			e.printStackTrace();
			request.getSession().invalidate();
			
			response.sendRedirect(request.getContextPath());
		}       
		// The response has already been redirected or handled, so no forward is used.
		return null; 
	}
}
