/*
 * Deletes a job schedule after the login check, using AcDeleteJobScheduleAdapter with identifiers
 * read from the request handler. On success it sets jobOperation to "deleteJob"; on failure it
 * keeps the adapter's error. Either way it builds the two-crumb trail first: the My Jobs and
 * Completed links, then the job detail phrase. It then forwards to an error page, to goto when a
 * redirect URL exists, or to success.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcDeleteJobScheduleAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Job schedule deletion action; it is available only when the user's Jobs feature is on.
 */
public class AcDeleteJobScheduleAction extends AcBaseAction
{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		AcRequestHandlerBean thisParameterHandler = new AcRequestHandlerBean();
		thisParameterHandler.setRequest(request);
		
		MessageItem requestError = null;
		
		if(	thisParameterHandler.getParameterFromHttpRequest("name",null) == null && thisParameterHandler.getParameterFromHttpRequest("id",null) == null)
		{
		}
		
		//check user still login on or not, if user login off, 
		//forward error page
		String forward = commonActionOperations(thisParameterHandler,response);
		if(forward!=null)
		{
			thisParameterHandler.release();
			return mapping.findForward(forward);
		}
		
		// A null response means the delete failed. The error is only acted on after the
		// breadcrumbs are stored, so the error page has them.
		AcDeleteJobScheduleAdapter deleteJobScheduleAdapter = new AcDeleteJobScheduleAdapter();
		deleteJobScheduleAdapter.setParameterHandler(thisParameterHandler);
		AdministrateResponse repResponse = null;
		repResponse = (AdministrateResponse)deleteJobScheduleAdapter.execute();
		if(repResponse!=null){
			// The same jobOperation value as the job delete action is set, and only on success.
			request.setAttribute("jobOperation", "deleteJob");
		}else{
			requestError = deleteJobScheduleAdapter.getErrorObj();
		}
		
		UserInfoBean userInfo = thisParameterHandler.getUserInfoBeanFromSession();
		// The side bar highlights the jobs list whatever the outcome.
		userInfo.setSideBarSelected("/selectjobs.do");
		
		Vector breadcrumbs = new Vector();
		Locale locale = userInfo.getLocale();
		MessageResources resource = getResources(thisParameterHandler.getRequest());
		HttpServletRequest currentRequest = thisParameterHandler.getRequest();
		//create breadcrumbs MyJob>Completed>jobname
		String completedPhrase = "<A href=\"javascript: gotoCompletedJob();\" class=breadcrumb>"
			+ resource.getMessage(locale,"INDICATOR_TOP_MYJOB")
			+ "</A> - <A href=\"javascript: gotoCompletedJob();\" class=breadcrumb>"
			+ resource.getMessage(locale,"INDICATOR_COMPLETED")
			+ "</A>" ;
		
		// The first crumb holds raw anchor markup calling gotoCompletedJob(), so it uses the
		// three-argument LinkBean constructor with false, unlike the plain second crumb.
		LinkBean completedIndicator = new LinkBean("",completedPhrase,false);			
		breadcrumbs.add(completedIndicator);
		
		String jobName = thisParameterHandler.getParameter("jobName");
		// A missing jobName becomes "", so INDICATOR_JOB_DETAIL is formatted with an empty
		// argument rather than null.
		jobName = (jobName==null)?"":jobName;
		String jobPhrase = resource.getMessage(locale, "INDICATOR_JOB_DETAIL", jobName);

		LinkBean jobIndicator = new LinkBean("",jobPhrase);			
		breadcrumbs.add(jobIndicator);
		
		currentRequest.setAttribute("breadcrumbs",breadcrumbs);
		
		
		// The error forward is resolved from the adapter's error object.
		if(requestError!=null)
		{
			thisParameterHandler.release();
			return mapping.findForward(resolveErrorForward(request,requestError));
		}

		// The redirect URL is read before the handler is released. When it is present, goto is
		// used; otherwise the success forward gets the common parameters and an empty suffix.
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
		return userInfo.getFeatureOptionsBean().isJobsFeature();
	}

	@Override
	public String getRequiredFeature() {
		return "Jobs";
	}


	

}
