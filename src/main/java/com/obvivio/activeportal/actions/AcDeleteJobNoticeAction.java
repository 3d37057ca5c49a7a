/*
 * Deletes a job notice after the login check. Breadcrumbs and the side bar are set before
 * AcDeleteJobNoticeAdapter runs. A null adapter response sends the user to an error page built
 * from the adapter's error. Success sets jobOperation to "deleteJobNotice" and forwards to goto
 * when a redirect URL exists, else to success with the common parameters.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcDeleteJobNoticeAdapter;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Job notice deletion action; it is available only when the user's Channels feature is on.
 */
public class AcDeleteJobNoticeAction extends AcBaseAction
{
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		AcRequestHandlerBean thisParameterHandler = new AcRequestHandlerBean();
		thisParameterHandler.setRequest(request);
		
		MessageItem requestError = null;
		
		//check user still login on or not, if user login off, 
		//forward error page
		String forward = commonActionOperations(thisParameterHandler,response);
		if(forward!=null)
		{
			//We need to release the N session before going to error pages.
			thisParameterHandler.release();
			return mapping.findForward(forward);

		}
		
		// The trail is set before the delete, so it is already on the request when the error
		// forward is taken.
		setBreadcrumbs(thisParameterHandler, response);
		
		AcDeleteJobNoticeAdapter deleteJobAdapter = new AcDeleteJobNoticeAdapter();
		deleteJobAdapter.setParameterHandler(thisParameterHandler);
		
		AdministrateResponse repResponse = null;
		// A null response is the only failure signal used here; the error object comes from the
		// adapter.
		repResponse = (AdministrateResponse)deleteJobAdapter.execute();
		if(repResponse!=null){
			// This attribute is set only after a successful delete.
			request.setAttribute("jobOperation", "deleteJobNotice");
		}else{
			requestError = deleteJobAdapter.getErrorObj();
		}
		
		if(requestError!=null)
		{
			thisParameterHandler.release();
			return mapping.findForward(resolveErrorForward(request,requestError));
		}

		// The redirect URL must be read before release, since the handler is released on the next
		// line.
		String urlstring = this.getRedirectUrl(thisParameterHandler);
		thisParameterHandler.release();
		if(urlstring!=null)
		{
			return mapping.findForward("goto");
		}
		else
		{
			ActionForward actionFrom = findForwardWithCommonParams(thisParameterHandler,mapping,"success","");
			return actionFrom;
		}		
	}
	
	@Override
	public boolean hasRequiredFeature(UserInfoBean userInfo) {
		// Gates this action on the Channels feature, which getRequiredFeature names.
		return userInfo.getFeatureOptionsBean().isChannelsFeature();
	}

	@Override
	public String getRequiredFeature() {
		return "Channels";
	}


	/**
	 * Builds a one-crumb trail labelled with the localized SBAR_CHANNELS text and linking to the
	 * channels list, and marks that list in the side bar. The URL is passed through
	 * response.encodeURL, which may add a session id, before the common configuration parameters
	 * are appended. Those parameters are appended after "?" only when non-empty: for context
	 * /portal and parameters a=1 the link is the encoded /portal/selectchannels.do followed by
	 * ?a=1.
	 */
	public void setBreadcrumbs(AcRequestHandlerBean thisParameterHandler, HttpServletResponse response) {
		HttpServletRequest request = thisParameterHandler.getRequest();
		MessageResources resource = getResources(request);
		UserInfoBean userInfo = thisParameterHandler.getUserInfoBeanFromSession();
		userInfo.setSideBarSelected("/selectchannels.do");
		
		Vector breadcrumbs = new Vector();		
		String urlString = response.encodeURL(request.getContextPath()+"/selectchannels.do");
		StringBuffer urlParams = Utility.getCommonConfigureParam(thisParameterHandler.getUserInfoBeanFromSession());
		if(urlParams != null && urlParams.length() > 0){
			urlString += "?" + urlParams;  
		}
		String infoStatus = resource.getMessage(userInfo.getLocale(),"SBAR_CHANNELS");
		LinkBean statusIndicator = new LinkBean(urlString,infoStatus);			
		breadcrumbs.add(statusIndicator);
		request.setAttribute("breadcrumbs",breadcrumbs);
	}
}
