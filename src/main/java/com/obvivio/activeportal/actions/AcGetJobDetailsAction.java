/*
 * Handles a request for one job's details: it fetches the job through an adapter, publishes the
 * result as request attributes, then copies them into the form bean for the view. execute runs the
 * shared pre-checks and rejects a request without "jobid". It calls the job-details adapter in
 * query mode first and retries without the query only when the error key is "3073". On success it
 * stores the job properties, status, wait-event text, schedule text, parameter lists and a
 * three-link bread crumb, and setFormAttributes reads those same attribute names back, so a
 * renamed key must change on both sides. The static and final helpers are reused by the notice-job
 * subclass.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.GetJobDetailsActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetJobDetailsAdapter;
import com.obvivio.activeportal.idapiadapter.AcGetReportParametersAdapter;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.reportcast.utils.FileTypes;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.TimeZoneManager;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfParameterDefinition;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.Event;
import com.obvivio.schemas.EventType;
import com.obvivio.schemas.GetJobDetailsResponse;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.JobInputDetail;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobPropertiesState;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AcGetJobDetailsAction extends AcBaseAction
{
	/**
	 * Grants access only when the user's feature options enable jobs; getRequiredFeature names
	 * that same feature.
	 */
	@Override
	public boolean hasRequiredFeature(UserInfoBean userInfoBean)
	{
		return userInfoBean.getFeatureOptionsBean().isJobsFeature();
	}

	@Override
	public String getRequiredFeature()
	{
		return "Jobs";
	}

	/**
	 * The returned forward is the name from the common checks, an error forward from
	 * resolveErrorForward, or "success"; reqBean is released before each return.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		MessageItem messageItem = null;

		AcRequestHandlerBean reqBean = new AcRequestHandlerBean();
		reqBean.setRequest(request);

		// A non-null result is a forward name already chosen by the common checks, so processing
		// stops here.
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

		// The session user supplies the locale and time zone used when the schedule text is built.
		UserInfoBean userInfoBean = reqBean.getUserInfoBeanFromSession();

		// call the adapter
		AcGetJobDetailsAdapter adapter  = new AcGetJobDetailsAdapter();
		adapter.setParameterHandler(reqBean);
		// Query mode is tried first; the branch below falls back to a plain call only for error
		// "3073".
		adapter.setIsQuery(true);
		GetJobDetailsResponse responseDoc = (GetJobDetailsResponse)adapter.execute();

		// on error 3073, call the adapter again without the query
		if(responseDoc == null)
		{
			messageItem = adapter.getErrorObj();
			// Any other error key, or the retry failing, leaves messageItem set, which sends the
			// request to the error forward below.
			if(messageItem != null && messageItem.getKey().equalsIgnoreCase("3073"))
			{
				adapter.setIsQuery(false);
				responseDoc = (GetJobDetailsResponse)adapter.execute();
				// Clears the first call's error so that only the retry's outcome decides success
				// or failure.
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

			// Must run before setFormAttributes, because it stores the "jobSchedules" and
			// "scheduleString" attributes that method reads.
			setScheduleAttributes(userInfoBean, request, responseDoc.getSchedules());

			// parameters come from the job's report parameters, from its query,
			// or from the input report file itself
			if(responseDoc.getReportParameters()!=null)
			{
				// Loads the input file's parameters first, then the job's own values replace
				// "listOfParameters" and the group attributes; the later call wins, so this order
				// must stay.
				this.loadReportParameters(reqBean, request, responseDoc.getJobAttributes().getInputFileName());

				setParameterValueAttributes(request, responseDoc.getReportParameters());
			}
			else if(responseDoc.getQuery()!=null)
			{
				// Only the query branch also publishes parameter definitions, keyed by name.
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
				// With neither source present, the input file's parameters are used; nothing is
				// set if the file name is null or that adapter call fails.
				this.loadReportParameters(reqBean, request, responseDoc.getJobAttributes().getInputFileName());
			}

			// build the bread crumb bar
			JobProperties jobProp = responseDoc.getJobAttributes();
			HttpServletResponse resp = response;
			AcRequestHandlerBean reqHandler = reqBean;
			AcGetJobDetailsAction action = this;

			// obtain state and job name
			JobPropertiesState status = jobProp.getState();
			String jobName = jobProp.getJobName();

			// user info and locale
			UserInfoBean userInfoBeanLocal = reqHandler.getUserInfoBeanFromSession();
			userInfoBeanLocal.setSideBarSelected("/selectjobs.do");

			// messages to display in the bread crumb bar
			String topJobsTitle = null;
			String onStateTitle = null;
			String jobDetailTITLE = null;

			// Any state not tested below, for example Succeeded or Failed, keeps the "_completed"
			// subpage.
			String onStateTitleSubpage = "_completed";

			// Maps the state to a title key and subpage: Running gives "INDICATOR_RUNNING" and a
			// link ending in "?subpage=_running".
			if(status.equals(JobPropertiesState.Scheduled))
			{
				onStateTitle = "INDICATOR_SCHEDULED";
				onStateTitleSubpage = "_scheduled";
			} else if(status.equals(JobPropertiesState.Waiting))
			{
				onStateTitle = "INDICATOR_WAITING";
				onStateTitleSubpage = "_waiting";
			} else if(status.equals(JobPropertiesState.Pending))
			{
				onStateTitle = "INDICATOR_PENDING";
				onStateTitleSubpage = "_pending";
			} else if(status.equals(JobPropertiesState.Running))
			{
				onStateTitle = "INDICATOR_RUNNING";
				onStateTitleSubpage = "_running";
			} else
			{
				onStateTitle = "INDICATOR_COMPLETED";
				// default to completed
			}

			// All three titles are looked up in the user's locale; the second replaces the key
			// held in onStateTitle with its text.
			topJobsTitle = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), "INDICATOR_TOP_MYJOB");
			onStateTitle = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), onStateTitle);
			// The looked-up text is used below as a MessageFormat pattern, with the job name as
			// argument 0.
			jobDetailTITLE = action.getResources(reqHandler.getRequest()).getMessage(userInfoBeanLocal.getAcLocale().getJavaLocale(), "INDICATOR_JOB_DETAIL");

			Vector<LinkBean> breadCrumbItems = new Vector<LinkBean>();

			// The URL is encoded before any query string is added; onStateJobURL already carries
			// "?subpage=", so common parameters join it with "&" but join topJobsURL with "?".
			String topJobsURL = resp.encodeURL(reqHandler.getRequest().getContextPath() + (String)"/selectjobs.do");
			String onStateJobURL = topJobsURL + "?subpage=" + onStateTitleSubpage;
			// retrieve the selected job's name, and format the detail text title
			jobDetailTITLE = MessageFormat.format(jobDetailTITLE, new Object[] {jobName});

			// append the common parameters to the bread crumb links
			String commonParameterString = Utility.getCommonParam(reqHandler);
			// Example with context "/ctx", subpage "_running" and common parameters "a=1":
			// "/ctx/selectjobs.do?a=1" and "/ctx/selectjobs.do?subpage=_running&a=1", leaving
			// aside what encodeURL adds.
			if(commonParameterString!=null && commonParameterString.length()>0)
			{
				topJobsURL = topJobsURL + "?" + commonParameterString;
				onStateJobURL = onStateJobURL + "&" + commonParameterString;
			}

			breadCrumbItems.add(new LinkBean(topJobsURL, topJobsTitle));
			breadCrumbItems.add(new LinkBean(onStateJobURL, onStateTitle));
			// The last crumb is the current page, so it gets an empty URL.
			breadCrumbItems.add(new LinkBean("", jobDetailTITLE));
			reqHandler.getRequest().setAttribute("breadcrumbs", breadCrumbItems);
			reqHandler.release();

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
			// The form is filled only on success, from the attributes stored above.
			GetJobDetailsActionForm actionForm = (GetJobDetailsActionForm)form;
			setFormAttributes(actionForm, request);
			reqBean.release();
			return mapping.findForward("success");
		}
	}

    /**
     * Sets formbean attributes from request object.
     */
	public static void setFormAttributes(GetJobDetailsActionForm actionForm, HttpServletRequest request)
	{
		// Reads each value back by attribute name; an attribute not set in this request, such as
		// "listOfGroupNames" when the job has no parameters, is passed to the form as null.
		JobProperties jobProperty = (JobProperties)request.getAttribute("jobAttributes");
		actionForm.setJobAttributes(jobProperty);
		actionForm.setJobInputDetail((JobInputDetail)request.getAttribute("jobInputDetail"));
		actionForm.setJobSchedules((JobSchedule)request.getAttribute("jobSchedules"));
		actionForm.setJobEvent((Event)request.getAttribute("jobEvent"));
		actionForm.setEventParameter((String)request.getAttribute("eventParameter"));
		actionForm.setScheduleString((String)request.getAttribute("scheduleString"));
		actionForm.setStatus((String)request.getAttribute("status"));
		actionForm.setListOfGroupNames((Vector)request.getAttribute("listOfGroupNames"));
		actionForm.setListOfParameterGrps((Properties)request.getAttribute("listOfParameterGrps"));
		actionForm.setListOfParameterDefinition((Properties)request.getAttribute("listOfParameterDefinition"));

		// The "fileTypeList" attribute must already be on the request, because the file types are
		// looked up in it by the extension of the input and requested output file names.
		FileTypes imgTypes = (FileTypes)request.getAttribute("fileTypeList");

		actionForm.setInputFileType(imgTypes.getFileTypeNotNull(StaticFuncs.getFileExtension(jobProperty.getInputFileName())));
		actionForm.setOutputFileType(imgTypes.getFileTypeNotNull(StaticFuncs.getFileExtension(jobProperty.getRequestedOutputFileName())));

		// Only Succeeded, Failed, Cancelled and Expired count as completed; every other state sets
		// completed to false.
		if ((jobProperty.getState() == JobPropertiesState.Succeeded) ||
			(jobProperty.getState() == JobPropertiesState.Failed) ||
			(jobProperty.getState() == JobPropertiesState.Cancelled) ||
			(jobProperty.getState() == JobPropertiesState.Expired))
		{
			actionForm.setCompleted(true);
		}
		else
		{
			actionForm.setCompleted(false);
		}
	}

    /**
     * Returns the error MessageItem if the job ID is null.
     * Otherwise, returns null.
     */
	protected static MessageItem getMissingJobIdError(AcRequestHandlerBean reqBean)
	{
		MessageItem messageItem = null;

	    // Only a null parameter counts as missing, so any non-null value passes this check.
	    if(reqBean.getParameter("jobid")==null)
	    {
	       messageItem = new MessageItem();
	       messageItem.setKey("ERR_MSG_PARA_MISSING_JOBID");
	       return messageItem; // no job id specified, notify user with message
	    }

	    return messageItem;
	}

	/**
	 * Builds a display string for the event the job waits for.
	 */
	protected static String getEventDescription(Event evt)
	{
		// A null event yields an empty string, and so does an event type other than the three
		// handled below.
		StringBuffer eventType = new StringBuffer();
		if(evt == null)
		{
			return eventType.toString();
		}

		// A file event shows its monitored path, a custom event its parameter, and a job event its
		// job name with the awaited states.
		if (evt.getEventType() == EventType.FileEvent)
		{
			eventType.append(evt.getFileEvent().getMonitoredFilePath());
		}
		else if (evt.getEventType() == EventType.CustomEvent)
		{
			eventType.append(evt.getCustomEvent().getEventParameter());
		}
		else if (evt.getEventType() == EventType.JobEvent)
		{
			eventType.append(evt.getJobEvent().getJobName());
			ArrayOfString arrState = evt.getJobEvent().getJobStatus();
			StringBuffer states = new StringBuffer();
			// Only Succeeded and Failed are kept, matched ignoring case and written in fixed case.
			// For example, ["failed","Running","SUCCEEDED"] on job "Nightly" gives "Nightly
			// (Failed, Succeeded)".
			for(int i = 0; i < arrState.getString().length; i++)
			{
				if(arrState.getString(i).equalsIgnoreCase("Succeeded"))
				{
					if(states.length()!=0)
					{
						states.append(", ");
					}
					states.append("Succeeded");
				}
				else if(arrState.getString(i).equalsIgnoreCase("Failed"))
				{
					if(states.length()!=0)
					{
						states.append(", ");
					}
					states.append("Failed");
				}
			}

			// Parentheses are added only when at least one matching state was found.
			if(states.length()!=0)
			{
				eventType.append(" (").append(states).append(")");
			}
		}

		return eventType.toString();
	}

	/**
	 * Builds the schedule display string and stores the schedule attributes on the request.
	 */
	protected final void setScheduleAttributes(
			UserInfoBean userInfoBean,
			HttpServletRequest request,
			JobSchedule schedules)
	{
		// Stays null when there are no schedules, so "listOfSchedules" is then stored as null.
		JobScheduleDetail[] jobScheduleDetails = null;

		MessageResources resources = getResources(request);
		Locale currentLocale = userInfoBean.getAcLocale().getJavaLocale();

		boolean jobHasSchedules = true;

		// Starts as the localized no-schedules message, which is kept only when no schedule
		// details exist.
		StringBuffer scheduleStrBuf = new StringBuffer(resources.getMessage(currentLocale, "MSG_NO_RUNJOB_SCHEDULES"));

		// A null schedule, null details or an empty array all mean that no schedules exist.
		if (schedules == null || schedules.getScheduleDetails() == null || schedules.getScheduleDetails().getJobScheduleDetail().length <= 0)
		{
			jobHasSchedules = false;
		}

		if	(jobHasSchedules)
		{
			// loop through array of scheds and generate string
			jobScheduleDetails = schedules.getScheduleDetails().getJobScheduleDetail();
			scheduleStrBuf = new StringBuffer();
			for(int ii = 0; ii < jobScheduleDetails.length; ii++)
			{
				String scheduleStr = Utility.getScheduleDisplayStrForJobSchedule(jobScheduleDetails[ii], resources, userInfoBean.getAcLocale());
				// Each entry is followed by ",\n", and the trailing pair is cut off below, so two
				// schedules A and B give "A,\nB".
				scheduleStrBuf.append(scheduleStr).append(",\n");
			}

			if(scheduleStrBuf.length() >= 2)
			{
				scheduleStrBuf = new StringBuffer(scheduleStrBuf.substring(0, scheduleStrBuf.length() - 2)); // get rid of last comma and \n
			}

			AcTimeZone userTimeZone = null;
			String timezoneID = null;
			String timezoneStr = null;
			// determine if the timezone changes for this schedule
			userTimeZone = userInfoBean.getTimezone();
			if(userTimeZone!=null)
			{
				timezoneID = userTimeZone.getID();
			}

			timezoneStr = schedules.getTimeZoneName();
			TimeZoneManager tzManager = null;
			AcTimeZone spiderTimeZone = null;

			// The zone suffix is added only when the schedule's zone name differs, ignoring case,
			// from the user's zone ID; a user with no zone has a null ID, so any non-null zone
			// name differs.
			if(timezoneStr!=null && !timezoneStr.equalsIgnoreCase(timezoneID))
			{
				tzManager = TimeZoneManager.instance();
				if(tzManager!=null)
				{
					spiderTimeZone = tzManager.getTimeZone(timezoneStr);
					if(spiderTimeZone!=null)
					{
						// The suffix uses the name the manager gives the zone; if the lookup
						// returns null, nothing is appended.
						timezoneStr = spiderTimeZone.getName();
						scheduleStrBuf.append(" ["+ timezoneStr + "]");
						if(userTimeZone!=null)
						{
							timezoneStr = userTimeZone.getName();
							if(timezoneStr!=null && timezoneStr.length()>0)
							{
								// "timezonestring" is set only together with the suffix, and it
								// holds the user's own zone name in brackets.
								request.setAttribute("timezonestring", "["+ timezoneStr + "]");
							}
						}
					}
				}
			}
		}

		// set the request attributes
		request.setAttribute("jobSchedules", schedules);
		request.setAttribute("listOfSchedules", jobScheduleDetails);
		request.setAttribute("scheduleString", scheduleStrBuf.toString());
	}

	/**
	 * Does nothing for a null report name. A null adapter response leaves the attributes
	 * unchanged, and the adapter's error is not examined here.
	 */
	protected final void loadReportParameters(AcRequestHandlerBean reqBean,
											HttpServletRequest request,
											String reportName)
	{
		if(reportName==null)
		{
			return;
		}
			
		AcGetReportParametersAdapter adapter = new AcGetReportParametersAdapter();
		adapter.setParameterHandler(reqBean);
		adapter.setReportFileName(reportName);
		GetReportParametersResponse responseDoc = (GetReportParametersResponse )adapter.execute();
		if(responseDoc!=null)
		{
			setParameterValueAttributes(request, responseDoc.getParameterList());
		}
	}

	/**
	 * Stores the parameter definitions, keyed by name, on the request.
	 */
	protected static void setParameterDefinitionAttribute(HttpServletRequest request,
			ArrayOfParameterDefinition reportParams)
	{
		// The attribute is stored even when empty. A duplicate parameter name keeps the last
		// definition in the list.
		Properties listOfParameterDefs = new Properties();
		if(reportParams!=null)
		{
			ParameterDefinition[] parameterDefList = reportParams.getParameterDefinition();
			for(int paramCt = 0; paramCt<parameterDefList.length; paramCt++)
			{
				listOfParameterDefs.put(parameterDefList[paramCt].getName(), parameterDefList[paramCt]);
			}
		}

		request.setAttribute("listOfParameterDefinition", listOfParameterDefs);
	}

	/**
	 * Stores the parameter values and their grouping by group name on the request.
	 */
	protected static void setParameterValueAttributes(HttpServletRequest request,
			ArrayOfParameterValue reportParams)
	{
		// A null argument sets nothing, so attributes from an earlier call stay in place.
		if(reportParams!=null)
		{
			// Stored before the null check below, so "listOfParameters" may be set to null while
			// the group attributes are left untouched.
			request.setAttribute("listOfParameters", reportParams.getParameterValue());
			Properties listOfParameterGrps = new Properties();
			Vector listOfGroupNames = new Vector();

			ParameterValue[] paramsList;
			int totalNumberOfParams = 0;

			String tempParamGrpName;
			if((paramsList = reportParams.getParameterValue()) != null)
			{
				totalNumberOfParams = paramsList.length;
				Vector vecTemp = null;
				for(int ndx = 0; ndx < totalNumberOfParams; ndx++)
				{
					// A parameter without a group is filed under the empty-string group.
					tempParamGrpName = "";
					if(paramsList[ndx].getGroup()!=null)
					{
						tempParamGrpName = paramsList[ndx].getGroup();
					}

					// A group seen for the first time gets a new vector and records its name, so
					// the names keep first-appearance order without duplicates. Groups [null,
					// "Dates", null] give names ["", "Dates"], with two parameters under "".
					if((vecTemp = (Vector)listOfParameterGrps.get(tempParamGrpName)) == null)
					{
						vecTemp = new Vector();
						listOfGroupNames.addElement(tempParamGrpName);
					}

					vecTemp.add(paramsList[ndx]);
					// Putting the same vector again on each pass leaves the mapping unchanged
					// after the first time.
					listOfParameterGrps.put(tempParamGrpName, vecTemp);
				}

				request.setAttribute("listOfParameterGrps", listOfParameterGrps);
				request.setAttribute("listOfGroupNames", listOfGroupNames);
			}
		}
	}
}
