/*
 * Shows the details of a notice job reached from the channels pages, using the same flow as the
 * parent but a notice-job adapter and the channels feature. It inherits the parent's helpers and
 * setFormAttributes, so it publishes the same request attribute names, including "jobSchedules"
 * and "scheduleString". The bread crumb leads back to the channels list and to the selected
 * channel's job notice list, with a channel name taken from the request or a personal-channel
 * default. The adapter is retried without the query on error "3073", exactly as in the parent.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.GetJobDetailsActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetNoticeJobDetailsAdapter;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfParameterDefinition;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.GetNoticeJobDetailsResponse;
import com.obvivio.schemas.JobProperties;

import java.text.MessageFormat;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Job Detail's action class
 * 1. retrieve the job detail from server
 * 2. on successful, store the job detail as request attribute and return "success"
 **/

public class AcGetNoticeJobDetailsAction extends AcGetJobDetailsAction
{
	/**
	 * Grants access only when the user's feature options enable channels, overriding the jobs
	 * check of the parent.
	 */
	@Override
	public boolean hasRequiredFeature(UserInfoBean userInfoBean)
	{
		return userInfoBean.getFeatureOptionsBean().isChannelsFeature();
	}

	@Override
	public String getRequiredFeature()
	{
		return "Channels";
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		MessageItem messageItem = null;

		AcRequestHandlerBean reqBean = new AcRequestHandlerBean();

		reqBean.setRequest(request);

		String preResult = commonActionOperations(reqBean, response);
		if(preResult != null)
		{
			reqBean.release();
			return mapping.findForward(preResult);
		}

		messageItem = getMissingJobIdError(reqBean);
		// check to see if there is a parameter missing error
		if(messageItem != null)
		{
			reqBean.release();
			return mapping.findForward(resolveErrorForward(request, messageItem));
		}

		UserInfoBean userInfoBean = reqBean.getUserInfoBeanFromSession();
		// Marks the channels sidebar entry before the adapter call; the same value is set again on
		// the success path.
		userInfoBean.setSideBarSelected("/selectchannels.do");

		// call the adapter
		AcGetNoticeJobDetailsAdapter adapter  = new AcGetNoticeJobDetailsAdapter();
		adapter.setParameterHandler(reqBean);
		adapter.setIsQuery(true);
		GetNoticeJobDetailsResponse responseDoc = (GetNoticeJobDetailsResponse)adapter.execute();

		// on error 3073, call the adapter again without the query
		if(responseDoc == null)
		{
			messageItem = adapter.getErrorObj();
			// Same rule as the parent: only error "3073" triggers a retry without the query, and
			// any other error goes to the error forward.
			if(messageItem != null && messageItem.getKey().equalsIgnoreCase("3073"))
			{
				adapter.setIsQuery(false);
				responseDoc = (GetNoticeJobDetailsResponse)adapter.execute();
				messageItem = null;
				if(responseDoc == null)
				{
					messageItem = adapter.getErrorObj();
				}
			}
		}

		if (responseDoc != null)
		{
			request.setAttribute("jobAttributes", responseDoc.getJobAttributes());
			request.setAttribute("jobInputDetail", responseDoc.getInputDetail());
			request.setAttribute("status", responseDoc.getStatus());

			// retrieve the event information
			request.setAttribute("jobEvent", responseDoc.getWaitForEvent());
			String eventParameter = getEventDescription(responseDoc.getWaitForEvent());
			request.setAttribute("eventParameter", eventParameter);

			setScheduleAttributes(userInfoBean, request, responseDoc.getSchedules());

			// parameters come from the job's report parameters, from its query,
			// or from the input report file itself
			if(responseDoc.getReportParameters()!=null)
			{
				this.loadReportParameters(reqBean, request, responseDoc.getJobAttributes().getInputFileName());

				setParameterValueAttributes(request, responseDoc.getReportParameters());
			}
			else if(responseDoc.getQuery()!=null)
			{
				if(responseDoc.getQuery().getParameterDefinitionList()!=null)
				{
					ArrayOfParameterDefinition paramDefList = responseDoc.getQuery().getParameterDefinitionList();
					setParameterDefinitionAttribute(request, paramDefList);
				}

				if(responseDoc.getQuery().getReportParameterList()!=null)
				{
					ArrayOfParameterValue paramValueList = responseDoc.getQuery().getReportParameterList();
					setParameterValueAttributes(request, paramValueList);
				}
			} else
			{
				this.loadReportParameters(reqBean, request, responseDoc.getJobAttributes().getInputFileName());
			}

			// build the bread crumb bar
			JobProperties jobProp = responseDoc.getJobAttributes();
			HttpServletResponse resp = response;
			AcRequestHandlerBean reqHandler = reqBean;
			AcGetNoticeJobDetailsAction action = this;

			// obtain job name
			String jobName = jobProp.getJobName();

			// user info and locale
			UserInfoBean userInfoBeanLocal = reqHandler.getUserInfoBeanFromSession();
			userInfoBeanLocal.setSideBarSelected("/selectchannels.do");

			// obtain the channel name
			String chNameRequestParam = null;
			String channelTitle = null;
			String channelID = null;

			// will always have a chNameRequestParam value
			chNameRequestParam = reqHandler.getParameterFromHttpRequest("channelname", null);
			if(chNameRequestParam==null)
			{
				chNameRequestParam = "__personal";
				channelID = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), "INDICATOR_PERSONAL_CHANNEL");
			} else
			{
				channelID = chNameRequestParam;
			}

			// messages to display in the bread crumb bar
			String topChannelsTitle = null;
			String jobDetailTITLE = null;

			topChannelsTitle = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), "INDICATOR_CHANNEL");
			jobDetailTITLE = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), "INDICATOR_JOB_DETAIL");

			Vector<LinkBean> breadCrumbItems = new Vector<LinkBean>();

			String topChannelsURL = resp.encodeURL(reqHandler.getRequest().getContextPath() + (String)"/selectchannels.do");
			String reqURL = reqHandler.getRequest().getContextPath() + (String)"/selectjobnotices.do";
			// The channel name is encoded with StaticFuncs.encode and appended after encodeURL;
			// with no channel given, the link ends in "/selectjobnotices.do?__channel=" followed
			// by the encoded "__personal".
			String onMessageChannelJobURL = resp.encodeURL(reqURL) + "?__channel=" + StaticFuncs.encode(chNameRequestParam);
			// retrieve the selected job's name, and format the detail text title
			jobDetailTITLE = MessageFormat.format(jobDetailTITLE, new Object[] {jobName});

			// append the common configure parameters to the bread crumb links
			StringBuffer commonConfigureParameterString = Utility.getCommonConfigureParam(userInfoBeanLocal);
			if(commonConfigureParameterString!=null && commonConfigureParameterString.length()>0)
			{
				topChannelsURL = topChannelsURL + "?" + commonConfigureParameterString;
				onMessageChannelJobURL = onMessageChannelJobURL + "&" + commonConfigureParameterString;
			}

			// The crumbs are the channels page, the channel's notice list titled with channelID,
			// and the current job page with an empty URL.
			breadCrumbItems.add(new LinkBean(topChannelsURL, topChannelsTitle));
			breadCrumbItems.add(new LinkBean(onMessageChannelJobURL, channelID));
			breadCrumbItems.add(new LinkBean("", jobDetailTITLE));
			reqHandler.getRequest().setAttribute("breadcrumbs", breadCrumbItems);

			userInfoBean.setSideBarSelected("/selectchannels.do");

			// success
			messageItem = null;
		}

		if(messageItem != null)
		{
			reqBean.release();
			return mapping.findForward(resolveErrorForward(request, messageItem));
		}
		else
		{
			// setFormAttributes is inherited, so it reads the attribute names set above and also
			// needs "fileTypeList" on the request.
			GetJobDetailsActionForm actionForm = (GetJobDetailsActionForm)form;
			setFormAttributes(actionForm, request);
			reqBean.release();
			return mapping.findForward("success");
		}
	}
}
