/*
 * Serves the jobs list page: it runs the shared request checks, refuses users whose jobs feature
 * is off, and records the filter choices for the chosen subpage in the session user info. Those
 * stored values are copied onto the form. Jobs are then fetched through the schedules adapter for
 * "_scheduled" and through the jobs adapter for every other subpage. Breadcrumbs and the selected
 * sidebar entry are set, and the forward is chosen, possibly with a frame query string. The
 * request handler is released before each return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SelectJobsActionForm;
import com.obvivio.activeportal.idapiadapter.AcSelectJobSchedulesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectJobsAdapter;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.CookieHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.SelectJobSchedulesResponse;
import com.obvivio.schemas.SelectJobsResponse;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcSelectJobsAction extends AcBaseAction
{

	public AcSelectJobsAction()
	{
		super();
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response)
	{
		String forward;
		AcRequestHandlerBean paramHandler;
		MessageItem errorItem;
		paramHandler = new AcRequestHandlerBean();
        paramHandler.setRequest(request);
        // A non-null result from the shared checks is a forward name to leave by, so the handler
        // is released and that forward returned; null means processing continues.
        if((forward = commonActionOperations(paramHandler, response)) == null)
        {
        	errorItem = null;
        } else
        {
			paramHandler.release();
			return mapping.findForward(forward);
		}

        // check permission to view job page
        UserInfoBean userInfo = paramHandler.getUserInfoBeanFromSession();
        // The jobs feature flag comes from the session user info; when it is off, a
        // permission-denied message naming "Jobs" is resolved to an error forward.
        if(!userInfo.getFeatureOptionsBean().isJobsFeature())
        {
        	errorItem = new MessageItem("errors.functionality.permissiondenied");
        	errorItem.addArgument("Jobs");
        }
        if(errorItem != null)
        {
            paramHandler.release();
            return mapping.findForward(resolveErrorForward(request, errorItem));
        }
        JobProperties[] jobProperties;
        SelectJobsActionForm selectJobsForm;

        ActionForm form1 = form;
        AcRequestHandlerBean paramHandler1 = paramHandler;
 		String currentSubpage;
 		AcRequestHandlerBean paramHandler2;
		UserInfoBean userInfo1;
		String filter;
		boolean flag1;
		// The subpage defaults to "_completed" when absent. It chooses which per-subpage filter
		// property is written and, further down, which adapter loads the jobs.
		currentSubpage = paramHandler1.getGenericParameter("subpage", "_completed");
		paramHandler2 = paramHandler1;
		userInfo1 = paramHandler2.getUserInfoBeanFromSession();
		// Each flag falls back to false; because of the if/else-if below, apply takes precedence
		// when apply and reset or clear are sent together.
		flag1 = StaticFuncs.getBoolean(
				paramHandler2.getParameterFromHttpRequest("applyfilter", "false"), false);
		boolean flag2 = StaticFuncs.getBoolean(
				paramHandler2.getParameterFromHttpRequest("resetfilter", "false"), false);
		boolean flag3 = StaticFuncs.getBoolean(
				paramHandler2.getParameterFromHttpRequest("clearfilter", "false"), false);
		if (flag1)
		{
			// The filter is stored as "jobfilter" before a trailing wildcard is added, so the
			// shared property keeps the user's text and the per-subpage property gets the wildcard
			// form. Example: "rep" gives jobfilter "rep" and completedjobfilter "rep*"; "rep*" is
			// left unchanged.
			filter = paramHandler2.getParameterFromHttpRequest("Filter", null);
			if (filter != null)
			{
				userInfo1.setProperty("jobfilter", filter);
			}

			if (filter != null && !filter.endsWith("*"))
			{
				filter += "*";
			}

			// Subpage names are compared ignoring case; an unrecognised subpage leaves every
			// per-subpage filter untouched.
			if (currentSubpage.equalsIgnoreCase("_scheduled"))
			{
				if (filter != null)
				{
					userInfo1.setProperty("scheduledjobfilter", filter);
				}
			}
			else if (currentSubpage.equalsIgnoreCase("_waiting"))
			{
				if (filter != null)
				{
					userInfo1.setProperty("waitingjobfilter", filter);
				}
			}
			else if (currentSubpage.equalsIgnoreCase("_pending"))
			{
				if (filter != null)
				{
					userInfo1.setProperty("pendingjobfilter", filter);
				}
			}
			else if (currentSubpage.equalsIgnoreCase("_running"))
			{
				if (filter != null)
				{
					userInfo1.setProperty("runningjobfilter", filter);
				}
			}
			else if (currentSubpage.equalsIgnoreCase("_completed"))
			{
				if (filter != null)
				{
					userInfo1.setProperty("completedjobfilter", filter);
				}
			}
			paramHandler2.getParameterFromHttpRequest("filter", null);
			if (currentSubpage.equalsIgnoreCase("_completed"))
			{
				// Only the completed subpage has the status checkboxes; an absent checkbox
				// parameter is stored as "false".
				userInfo1.setProperty("cbfail", paramHandler2.getParameterFromHttpRequest("cbfail", "false"));
				userInfo1.setProperty("cbsuccess", paramHandler2.getParameterFromHttpRequest("cbsuccess", "false"));
			}
		}
		else if (flag2 || flag3)
		{
			if (currentSubpage.equalsIgnoreCase("_scheduled"))
			{
				// Reset and clear both blank the current subpage's filter and the shared
				// jobfilter, and set both completed-status checkboxes back to true.
				userInfo1.setProperty("scheduledjobfilter", "");
			}
			else if (currentSubpage.equalsIgnoreCase("_waiting"))
			{
				userInfo1.setProperty("waitingjobfilter", "");
			}
			else if (currentSubpage.equalsIgnoreCase("_pending"))
			{
				userInfo1.setProperty("pendingjobfilter", "");
			}
			else if (currentSubpage.equalsIgnoreCase("_running"))
			{
				userInfo1.setProperty("runningjobfilter", "");
			}
			else if (currentSubpage.equalsIgnoreCase("_completed"))
			{
				userInfo1.setProperty("completedjobfilter", "");
			}
			userInfo1.setProperty("jobfilter", "");
			if (currentSubpage.equalsIgnoreCase("_completed"))
			{ // default true
				userInfo1.setProperty("cbfail", "true");
				userInfo1.setProperty("cbsuccess", "true");
			}
		}
		// The three flags are written to the user info on every request, so they reflect only this
		// request.
		userInfo1.setProperty("applyfilter", String.valueOf(flag1));
		userInfo1.setProperty("resetfilter", String.valueOf(flag2));
		userInfo1.setProperty("clearfilter", String.valueOf(flag3));

		if (form1 != null)
		{
			SelectJobsActionForm form2;
			form2 = (SelectJobsActionForm) form1;

			// The form is filled from the stored session properties rather than from request
			// parameters, so choices persist across visits; true is passed as the default for both
			// checkboxes.
			form2.setFilter(userInfo1.getProperty("jobfilter"));
			boolean bool1 = StaticFuncs.getBoolean(userInfo1.getProperty("cbfail"), true);
			boolean bool2 = StaticFuncs.getBoolean(userInfo1.getProperty("cbsuccess"), true);
			form2.setCbFail(bool1);
			form2.setCbSuccess(bool2);
			form2.setApplyFilter(flag1);
			form2.setResetFilter(flag2);

			HttpServletRequest service = paramHandler2.getRequest();
			CookieHandlerBean cookieHandler = new CookieHandlerBean();
			cookieHandler.setRequest(service);
			form2.setFilterEnabled(userInfo1.isShowFilters());
		}

		selectJobsForm = (SelectJobsActionForm)form;
		paramHandler2 = paramHandler;
		HttpServletRequest httpRequest = request;
		SelectJobsActionForm selectForm = selectJobsForm;
		currentSubpage = paramHandler2.getGenericParameter("subpage", "_completed");
		jobProperties = null;
		MessageItem errorItem1;
		// Jobs are loaded inside a labelled block: when an adapter returns null, its error object
		// is taken and the block is left, skipping the list, form and breadcrumb setup.
		loadJobs:
		{
			if (currentSubpage.equalsIgnoreCase("_scheduled"))
			{
				AcSelectJobSchedulesAdapter adapter;
				adapter = new AcSelectJobSchedulesAdapter();
				adapter.setParameterHandler(paramHandler2);
				SelectJobSchedulesResponse response1;
				response1 = (SelectJobSchedulesResponse)adapter.execute();
				if (response1 == null)
				{
					errorItem1 = adapter.getErrorObj();
					break loadJobs;
				}
				// With a total count of zero, jobProperties stays null, so the request attribute
				// and the form receive null rather than an empty array.
				if (response1.getTotalCount() > 0)
				{
					jobProperties = response1.getJobs().getJobProperties();
				}
			}
			else
			{
				AcSelectJobsAdapter adapter;
				adapter = new AcSelectJobsAdapter();
				adapter.setParameterHandler(paramHandler2);
				SelectJobsResponse response1;
				response1 = (SelectJobsResponse)adapter.execute();
				if (response1 == null)
				{
					errorItem1 = adapter.getErrorObj();
					break loadJobs;
				}
				if (response1.getTotalCount() > 0)
				{
					jobProperties = response1.getJobs().getJobProperties();
				}
			}
			httpRequest.setAttribute("listOfJobs", jobProperties);
			selectForm.setJobProperties(jobProperties);
			String labelKey;
			org.apache.struts.util.MessageResources errorObj1;
			String errorObj2;
			String currentSubpage1;
			AcRequestHandlerBean paramHandler3;
			AcSelectJobsAction selectAction1 = this;
			currentSubpage1 = currentSubpage;
			paramHandler3 = paramHandler2;
			HttpServletRequest request2;
			Vector breadcrumbs;
			request2 = paramHandler3.getRequest();
			userInfo1 = paramHandler3.getUserInfoBeanFromSession();
			// The label defaults to TAB_COMPLETED, which also covers unrecognised subpages.
			labelKey = "TAB_COMPLETED";
			if (currentSubpage1.equalsIgnoreCase("_scheduled"))
			{
				labelKey = "TAB_SCHEDULED";
			}
			else if (currentSubpage1.equalsIgnoreCase("_waiting"))
			{
				labelKey = "TAB_WAITING";
			}
			else if (currentSubpage1.equalsIgnoreCase("_pending"))
			{
				labelKey = "TAB_PENDING";
			}
			else if (currentSubpage1.equalsIgnoreCase("_running"))
			{
				labelKey = "TAB_RUNNING";
			}
			errorObj1 = selectAction1.getResources(request2);
			java.util.Locale locale = userInfo1.getAcLocale().getJavaLocale();
			// The localised tab label is passed as the argument of INDICATOR_TOP, and the result
			// becomes the single breadcrumb, with an empty link.
			errorObj2 = errorObj1.getMessage(locale, labelKey);
			currentSubpage1 = errorObj1.getMessage(locale, "INDICATOR_TOP", errorObj2);
			breadcrumbs = new Vector();
			breadcrumbs.add(new LinkBean("", currentSubpage1));
			request2.setAttribute("breadcrumbs", breadcrumbs);
			userInfo1.setSideBarSelected("/selectjobs.do");
			// Cleared only when loading finishes; together with the two breaks, this gives
			// errorItem1 a value on every path out of the block.
			errorItem1 = null;
		}
		ActionForward forward1;
		if(errorItem1 != null)
        {
            forward1 = mapping.findForward(resolveErrorForward(request, errorItem1));
        } else
        {
			userInfo = paramHandler.getUserInfoBeanFromSession();
			String queryString = null;

            String dashboardStatus = paramHandler.getParameter("fromDashboard");
            // A query string is built only outside dashboard mode, or in dashboard mode when the
            // request came from the dashboard or the repository is not an enterprise one;
            // otherwise the forward gets a null query string.
            if(!Utility.isDashboardMode() ||
            		(Utility.isDashboardMode() && ( "true".equalsIgnoreCase(dashboardStatus) || !userInfo.isEnterpriseRepository())))
            {
	            String fromLogin = paramHandler.getParameter("fromLogin");
	            if( fromLogin == null )
	            {
	            	// Without a request parameter, the session's fromLogin value is used and then
	            	// reset to "false", so the login-only framing applies on a single request.
	            	fromLogin = userInfo.getProperty("fromLogin");
	            }
	            userInfo.setProperty("fromLogin", "false");
	            String doFrame = paramHandler.getParameter("doFrame");
	
	            // After login with the "treeview" skin, a supplied doFrame is passed on, or
	            // "doframe=true" is added when none is given; otherwise a supplied doFrame is
	            // passed on unchanged.
	            if("true".equalsIgnoreCase(fromLogin) )
	            {
	            	if("treeview".equalsIgnoreCase(userInfo.getSkinName()))
	            	{
			            if( doFrame != null )
			            {
			            	queryString = "doFrame=" + doFrame;
			            }else
			            {
			            	queryString  = "doframe=true";
			            }
	            	}
	            }
	            else if( doFrame != null)
	            {
	            	queryString  = "doFrame=" + doFrame;
	            }
            }
			forward1 = findForwardFromDashboard(paramHandler, mapping, "success", queryString);
        }
		paramHandler.release();
		return forward1;
    }
}
