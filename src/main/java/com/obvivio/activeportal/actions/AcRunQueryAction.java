/*
 * Drives a multi-tab query wizard and then runs, previews or submits the query it builds. execute
 * keeps one CreateQueryBean in the session across requests. It moves between tabs, rebuilds the
 * bean when a data source or an existing job is named (pre-filling name, output location, query
 * and schedule from the job's details), and copies posted form data into the bean only on a valid
 * transaction token. It then chooses between a confirmation prompt, a preview, a scheduled
 * submission and a plain redisplay. applySubmitParameters turns "__"-prefixed request parameters
 * into job settings and all other parameters into report parameter values, returning a MessageItem
 * on the first invalid value. getLabel renders tree cells using the request that execute stored
 * for the current thread, so it depends on execute having run first on that thread.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.CreateQueryBean;
import com.obvivio.activeportal.beans.TableParameterListBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.control.HtmlTreeNode;
import com.obvivio.activeportal.forms.QueryActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetJobDetailsAdapter2;
import com.obvivio.activeportal.idapiadapter.AcSubmitQueryAdapter;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.common.AcConstants;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.ParamHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArchiveRule;
import com.obvivio.schemas.ArrayOfJobScheduleDetail;
import com.obvivio.schemas.Daily;
import com.obvivio.schemas.JobInputDetail;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.JobScheduleDetail;
import com.obvivio.schemas.JobScheduleDetailScheduleType;
import com.obvivio.schemas.Monthly;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Weekly;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Wizard action that adds run, preview and submit handling on top of AcCreateQueryAction; the
 * wizard state lives in the session, not in this instance.
 */
public class AcRunQueryAction extends AcCreateQueryAction {
	/**
	 * Wizard tabs in display order; the "finish" button jumps to the last entry.
	 */
	private static final String[] tabKeys = {							"content",										"sorting",									"filters",								"run.finish"									};
	/**
	 * Session attribute name of the wizard bean; cancel removes it, and it is re-read after
	 * loadQueryIntoSession replaces it.
	 */
	public String CREATEQUERYBEAN_KEY = "createQueryBean";

	public static final String[]	stringArray = new String[0];
	public static final String AVAILABLECOLUMNS_KEY = "availableColumns";
	public static final String SELECTEDCOLUMNS_KEY = "selectedColumns";

	/**
	 * The request of the current thread, read by getLabel.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();
	
	/**
	 * Shared, unchanging forward returned after a query is submitted as a job.
	 */
	private static ActionForward submitJobStatusForward = new ActionForward( "/iportal/activePortal/private/newrequest/submitjobstatus.jsp");

	public AcRunQueryAction() {
		super();
	}

	@Override
	public ActionForward execute(ActionMapping mapping,
							ActionForm form,
							HttpServletRequest request,
							HttpServletResponse response)
	{
		AcRequestHandlerBean	requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest( request );
		MessageItem	result = null;

		currentRequest.set( request );

		// A non-null result names a forward to go to instead of running the wizard, so the request
		// handler is released before leaving.
		String	checkFlag =	commonActionOperations( requestHandler, response );
		if ( checkFlag != null )
		{
			requestHandler.release();
			return mapping.findForward( checkFlag );
		}

		HttpSession	session = request.getSession();

		UserInfoBean	userInfo = requestHandler.getUserInfoBeanFromSession();

		QueryActionForm	theForm = (QueryActionForm)form;
		
		// Null on the first request of a wizard or after a cancel; it is then built further down.
		CreateQueryBean createQueryBean = (CreateQueryBean) session.getAttribute( CREATEQUERYBEAN_KEY );
		
		theForm.setNotificationSupported( userInfo.getFeatureOptionsBean().isSelfNotificationWithAttachmentSubfeature() );
		// Application type 1 turns notification support on whatever the feature option says.
		if( StaticFuncs.getApplicationType() == 1 )
        {
            theForm.setNotificationSupported(true);
        }
		String jobType = requestHandler.getParameterFromHttpRequest( "jobType", null );
		// Any jobType value, even an empty one, selects the submit path near the end of execute.
		boolean invokeSubmit = ( null != jobType );
		
		boolean runReport = (null != requestHandler.getParameterFromHttpRequest( "run", null ) ||
							null != requestHandler.getParameterFromHttpRequest( "preview", null ));
		
		boolean executeQuery = (null != requestHandler.getParameterFromHttpRequest( "executeQuery", null ));
		
		boolean checkConfirm = true;
		// continueExecute=true is the client's answer to the confirmContinue prompt: skip the
		// confirmation check and execute straight away.
		if ( "true".equalsIgnoreCase( requestHandler.getParameterFromHttpRequest( "continueExecute", null ) ) )
		{
			checkConfirm = false;
			executeQuery = true;
		}
		
		boolean		updateJob = "update".equalsIgnoreCase( requestHandler.getParameterFromHttpRequest( "action", null ) );
		// Cancel is handled before any navigation or loading, so the session bean is dropped even
		// when other buttons were posted as well.
		if ( null != requestHandler.getParameterFromHttpRequest( "cancel", null ) )
		{
			session.removeAttribute( CREATEQUERYBEAN_KEY );
			requestHandler.release();
			return mapping.findForward( "cancel" );
		}
		
		// Tab navigation needs an existing bean, because the moves are computed over the tabs that
		// bean displays; back wins over next, and next wins over finish.
		if ( createQueryBean != null )
		{
			if ( null != requestHandler.getParameterFromHttpRequest( "back", null ) )
			{
				moveToPreviousTab( theForm, createQueryBean.getDisplayedTabs() );
			}
			else if ( null != requestHandler.getParameterFromHttpRequest( "next", null) )
			{
				moveToNextTab( theForm, createQueryBean.getDisplayedTabs() );
			}
			else if ( null != requestHandler.getParameterFromHttpRequest( "finish", null ) )
			{
				String[]	tabArray = tabKeys;
				String[]	actTabArray = tabKeys;
				// Selects the last tab key, "run.finish".
				theForm.setLoadTab( tabArray[actTabArray.length-1] );
			}
		}
		
		theForm.fixUTF8();
		
		//initialize executable parameters
		loadExecutableParameters( theForm, requestHandler, createQueryBean );
		
		String dataSourceName = theForm.getDataSourceName();
		String dataSourceId = theForm.getDataSourceId();
		String jobId = theForm.getJobId();
		AcGetJobDetailsAdapter2 jobDetailsAdapter = null;
		// Editing an existing job: its details are fetched, any adapter error becomes the result,
		// and the job's input file replaces the form's data source name.
		if ( jobId != null )
		{
			jobDetailsAdapter = new AcGetJobDetailsAdapter2();
			jobDetailsAdapter.setJobId( jobId );
			jobDetailsAdapter.setParameterHandler( requestHandler );
			jobDetailsAdapter.execute();
			result = jobDetailsAdapter.getErrorObj();
			
			JobProperties	jobProperties = jobDetailsAdapter.getJobAttributes();
			if ( jobProperties != null )
			{
				dataSourceName = jobProperties.getInputFileName();
			}
		}
		
		// A named data source (from the form or from the job) always starts a fresh wizard: the
		// session bean is ignored here and rebuilt below.
		if ( this.hasDataSource( dataSourceId, dataSourceName ) )
		{
			createQueryBean = null;
		}
		
		if ( result == null )
		{
			// The missing-source check runs only if fetching job details raised no error, so the
			// first error is the one shown.
			result = checkMissingSource( createQueryBean, dataSourceName, dataSourceId );
		}
		
		if ( result != null )
		{
			// forward to an error page
			request.setAttribute( "__ERROR__MESSAGE", result );
			requestHandler.release();
			return mapping.findForward( "error" );
		}
		// load the create query bean
		if ( createQueryBean == null )
		{
			// The default comes from the mapping path; an explicit submitQuery parameter of
			// exactly "true" or "false" overrides it, and any other value is ignored.
			boolean		submitQuery = "/query/submit".equals( mapping.getPath() );
			
			String paraKey="submitQuery";
			String paraValue = requestHandler.getParameterFromHttpRequest( paraKey,null);
			if( "false".equals(paraValue) )
                submitQuery=false;
            else if( "true".equals(paraValue))
                submitQuery=true;
			// attempt to populate this object with a query
			result = loadQueryIntoSession( session, 
										requestHandler, 
										dataSourceName, 
										dataSourceId,
										submitQuery, 
										true );
			
			// Load errors close the query window by pointing the error page's redirect at
			// close.jsp.
			if ( result != null )
			{
				// forward to an error page
				request.setAttribute( "__ERROR__MESSAGE", result );
				result.setRedirectURL( request.getContextPath() + "/iportal/activePortal/private/query/close.jsp" );
				
				requestHandler.release();
				return mapping.findForward( "error" );
			}
			else
			{
				// reget the query bean object, it may have changed
				createQueryBean = (CreateQueryBean)session.getAttribute( CREATEQUERYBEAN_KEY );

				boolean emailForSuccess = userInfo.isEmailForSuccess();
				boolean emailForFailure = userInfo.isEmailForFailure();
	            // Notification is on when the user asked for email on success, on failure, or
	            // both.
	            if(emailForSuccess || emailForFailure) {
	            	createQueryBean.setNotify(true);
	            }else {
	            	createQueryBean.setNotify(false);
	            }
	             
	             
	             // With the attachdoc user property set, the first notification type offered by
	             // the form becomes the attachment type.
	             final boolean	attachDoc = Boolean.valueOf(userInfo.getProperty("attachdoc"));
	             if( attachDoc )
	                 createQueryBean.setNotificationAttachment( theForm.getNotificationTypes()[0] );
	            
				//refresh group/summary columns		
				createQueryBean.refreshGroups();
				createQueryBean.refreshSummaryColumns();
				createQueryBean.refreshSortColumns();
				
				//set default save option		
				if( userInfo.isHomeFolderSet() )
				{
					createQueryBean.setDocumentOutputLocation( "personal" );
				}

				// Pre-fills the fresh bean from the job being edited so the wizard opens with that
				// job's settings.
				if ( jobDetailsAdapter != null )
				{
					//init request handler
					AcRequestHandlerBean	rh = requestHandler;			
					
					//init user info
					UserInfoBean		ui = userInfo;			
					
					//init bean
					CreateQueryBean		b = createQueryBean;			
		
					//init adapter
					AcGetJobDetailsAdapter2		a = jobDetailsAdapter;			
					
					//init job
					JobProperties		j = a.getJobAttributes();
					
					JobInputDetail		ji = a.getInputDetail();
					
					//document name
					String				docName = j.getRequestedOutputFileName();
					// The requested output file name is reduced to a bare document name; the
					// folder part is kept separately as the document location below.
					docName = StaticFuncs.stripFileExtension( docName );
					docName = StaticFuncs.stripFolderName( docName, "/" );
					docName = docName.trim();
					b.setDocumentName( docName );
					
					//document location
					b.setDocumentOutputLocation( "other" );
					
					//output location
					b.setDocumentLocation( StaticFuncs.getFolderFromFilename( j.getRequestedOutputFileName() ) );
					
					// A "~" folder means the user's home folder, so the location switches to
					// "personal" and the actual home folder path.
					if ( "~".equals( b.getDocumentLocation() ) )
					{
						b.setDocumentOutputLocation( "personal" );
						b.setDocumentLocation( ui.getHomefolder() );
					}
					
					//replace existing(if exists)
					b.setDocumentReplaceExisting( Boolean.TRUE.equals( ji.getReplaceLatestVersion() ) );
					
					//save output
					b.setDocumentSave( true );
					
					//version
					b.setDocumentVersionName( ji.getOutputFileVersionName() );
					
					//job name
					b.setJobName( j.getJobName() );
					
					//parameters
					TableParameterListBean		tbl = (TableParameterListBean)rh.getRequest().getSession().getAttribute( "com.obvivio.beans.parameters.table.list" );
					if ( tbl == null )
					{
						tbl = new TableParameterListBean();
						rh.getRequest().getSession().setAttribute( "com.obvivio.beans.parameters.table.list", tbl );
					}
					
					//query
					b.setQueryDefinition( a.getQuery(), tbl );
					b.setQuery( a.getQuery() );
					
					//schedule
					
					AcLocale	aclocale = ui.getAcLocale();
					// Dates and times from the job schedule are shown in the user's locale, in
					// short style.
					DateFormat	timeInstance = aclocale.getTimeInstance( DateFormat.SHORT );
					DateFormat	dateInstance = aclocale.getDateInstance( DateFormat.SHORT );
					JobSchedule	scheduleAdapter = a.getSchedules();
					if ( scheduleAdapter != null )
					{
						String	requiredTimezone = scheduleAdapter.getTimeZoneName();
						// A missing or blank time zone on the job falls back to the user's own
						// time zone ID.
						if ( ( requiredTimezone == null ) || ( requiredTimezone.trim().length() == 0 ) )
						{
							requiredTimezone = ui.getTimezone().getID();
						}
						b.setTimeZoneName( requiredTimezone );
						
						ArrayOfJobScheduleDetail	scheduleDetails = scheduleAdapter.getScheduleDetails();
						if ( scheduleDetails != null )
						{
							// Only the first schedule detail of the job is loaded into the wizard.
							JobScheduleDetail					scheduleDetail = scheduleDetails.getJobScheduleDetail( 0 );
							
							JobScheduleDetailScheduleType		scheduleType = scheduleDetail.getScheduleType();
							
							// A one-off date becomes the "once" schedule, and start and end dates
							// are cleared because they apply only to recurring runs.
							if ( JobScheduleDetailScheduleType.AbsoluteDate == scheduleType )
							{
								String	onDate = scheduleDetail.getAbsoluteDate().getRunOn();
								String	onAtDay = scheduleDetail.getAbsoluteDate().getOnceADay();
								Date	date1 = StaticFuncs.getDateFromXml( onDate );
								Date	date2 = StaticFuncs.getTimeFromXml( onAtDay );
								b.setScheduleType( "once" );
								b.setOnceDate( dateInstance.format( date1 ) );
								b.setOnceTime( timeInstance.format( date2 ) );
								b.setStartDate( "" );
								b.setEndDate( "" );
							}
							else if ( JobScheduleDetailScheduleType.Daily == scheduleType )
							{
								Daily	ds = scheduleDetail.getDaily();
								
								b.setScheduleType( "recurring" );
								b.setRecurringDay( "CH_EVERY_DAY" );
								
								Date	date1 = StaticFuncs.getTimeFromXml( ds.getOnceADay() );
								b.setRecurringTime( timeInstance.format( date1 ) );
							}
							else if ( JobScheduleDetailScheduleType.Weekly == scheduleType )
							{
								Weekly		ws = scheduleDetail.getWeekly();
								
								//run days
								String	runDays = ws.getRunOn();						
								// Only a single day or exactly "Mon,Tue,Wed,Thu,Fri" maps to a
								// wizard choice; any other combination leaves the recurring day as
								// it was while still setting the type and time.
								if ( "Mon".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_MONDAYS" );
								}
								else if ( "Tue".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_TUESDAYS" );
								}
								else if ( "Wed".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_WEDNESDAYS" );
								}
								else if ( "Thu".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_THURSDAYS" );
								}
								else if ( "Fri".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_FRIDAYS" );
								}
								else if ( "Sat".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_SATURDAYS" );
								}
								else if ( "Sun".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_SUNDAYS" );
								}
								else if ( "Mon,Tue,Wed,Thu,Fri".equalsIgnoreCase( runDays ) )
								{
									b.setRecurringDay( "CH_WEEKDAYS" );
								}
								
								b.setScheduleType( "recurring" );
								Date	date1 = StaticFuncs.getTimeFromXml( ws.getOnceADay() );
								b.setRecurringTime( timeInstance.format( date1 ) );
							}
							else if ( JobScheduleDetailScheduleType.Monthly == scheduleType )
							{
								Monthly		ms = scheduleDetail.getMonthly();
								
								int		onAtDay = ms.getOnDay();
								
								b.setScheduleType( "recurring" );
								// Monthly day 1 maps to the first day of the month and 0 to the
								// last; other days leave the recurring day unchanged.
								if ( 1 == onAtDay )
								{
									b.setRecurringDay( "CH_FIRST_DAY_OF_MONTH" );
								}
								else if ( onAtDay == 0 )
								{
									b.setRecurringDay( "CH_LAST_DAY_OF_MONTH" );
								}
								Date	date1 = StaticFuncs.getTimeFromXml( ms.getOnceADay() );
								b.setRecurringTime( timeInstance.format( date1 ) );
							}
							
							// Start and end dates apply only to recurring schedules; when the job
							// has none, the bean's values and flags stay as loaded.
							if ( JobScheduleDetailScheduleType.AbsoluteDate != scheduleType )
							{
								//start date
								String	startDate = scheduleDetail.getScheduleStartDate();
								if ( startDate != null )
								{
									b.setStartDate( dateInstance.format( StaticFuncs.getDateFromXml( startDate ) ) );
									b.setUseStartDateTime( true );
								}
								
								//end date
								String	endDate = scheduleDetail.getScheduleEndDate();
								if ( endDate != null )
								{
									b.setEndDate( dateInstance.format( StaticFuncs.getDateFromXml( endDate ) ) );
									b.setUseEndDateTime( true );
								}
							}
						}
					}
					
					// With action=update the bean keeps the job's ID, so the later submission
					// refers to that job.
					if ( updateJob )
					{
						createQueryBean.setJobId( theForm.getJobId() );
					}
				}
			
				// A freshly built wizard always opens on its first displayed tab.
				Object[]		tabs = createQueryBean.getDisplayedTabs();
				theForm.setLoadTab( (String)tabs[0] );
			}
		}
		
		// From here on createQueryBean is non-null: either it came from the session or it was just
		// loaded.
		request.setAttribute("columnFilters", createQueryBean.getColumnFilters());
		request.setAttribute( "queryForm", theForm );
		theForm.setHidePrompt( Boolean.TRUE );
		
		// This form is being processed due to its submission. Process the posted data.
		if (isTokenValid(request))
		{
			result = saveFormToBean( theForm, createQueryBean, requestHandler );
		}
		
		// Generate (and save) the transaction token, to be used to prevent duplicate form submissions
		saveToken( request );
		
		setPageTitle( request, createQueryBean, userInfo.getLocale() );
		
		//check columns
		if ( checkConfirm )
		{
			boolean	detailOutput = createQueryBean.getQuery().getSuppressDetailRows();
			if ( detailOutput 
					&& ( 
					createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase( "XLS" )
					||
					createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase( "EANALYSIS" )
					)
				)
			{
				checkConfirm = true;
			}
			else
			{
				checkConfirm = false;
			}
		}
		
		// Instead of running, the page tells the client to call confirmContinue; a positive answer
		// comes back as continueExecute=true, which skips this check.
		if ( ( runReport || executeQuery ) && checkConfirm )
		{
			request.setAttribute( "javaScriptCommands", "<SCRIPT>confirmContinue();</SCRIPT>" );
			
			runReport = false;
			executeQuery = false;
		}
		
		// Without a pending confirmation, the hidden continueExecute field is reset so the next
		// post is checked again.
		if ( !checkConfirm )
		{
			request.setAttribute( "javaScriptCommands", "<SCRIPT>" +
				" theForm.continueExecute.value=\"false\";" +
				"</SCRIPT>" );
		}

		// Submit path: jobType "async" (ignoring case) marks the query for job submission; the
		// request's parameters are applied, and execution is then forced.
		if ( invokeSubmit )
		{
	    	if("async".equalsIgnoreCase(jobType))
	    	{
				createQueryBean.setSubmitQuery(true);
	    	}

			createQueryBean.setViewInNewWindow(false);
			
			result = applySubmitParameters( userInfo, request, createQueryBean );
			if ( result != null )
			{
				request.setAttribute( "__ERROR__MESSAGE", result );
				requestHandler.release();
				return mapping.findForward( "error" );
			}
			
			executeQuery = true;
		}
		
		if ( ( executeQuery || runReport ) )
		{					
			// the parameter definitions and values are read, no further processing is done
			ParameterDefinition[]	paras = createQueryBean.getParameterDefinitions();
			createQueryBean.getParameters();
			result = null;
		}
					
		AcSubmitQueryAdapter	scheduleAdapter;
		
		// Detail columns are validated before anything runs; after that a non-submitted query is
		// previewed and a submitted one is scheduled as a job.
		if ( executeQuery && result == null )
		{
			result = checkDetailColumns( createQueryBean );
							
			if ( result == null )
			{
				if ( ! createQueryBean.isSubmitQuery() )
				{
					result = runQueryPreview( request, createQueryBean, requestHandler, false );
				}
				else
				{
					scheduleAdapter = submitScheduledQuery( createQueryBean, requestHandler );
					result = scheduleAdapter.getErrorObj();
					
					if ( result == null )
					{
						//calculate height and width
						double		heightmult = Math.sqrt( createQueryBean.getDataSourceName().length() );
						int			wd = 200 + ( createQueryBean.getDataSourceName().length() << 3 );
						if ( wd > 640 )
						{
							wd = 640;
						}
						int			ht = (int)( ( 120 + heightmult * 0.866 * 8 ) );
						if ( ht > 640 )
						{
							ht = 640;
						}

						String		url = "jobId=" + scheduleAdapter.getJobId();
						url += "&";
						url += userInfo.getMultivolumeParameter();
						url = this.buildForwardUrl( mapping, request, response, "confirmation", url );
						
						// The session ID hash gives each session its own confirmation window name;
						// Integer.MIN_VALUE is replaced because Math.abs leaves it negative.
						int			hashcode = request.getSession().getId().hashCode();
												
						if ( hashcode == Integer.MIN_VALUE )
						{
							hashcode = Integer.MAX_VALUE;
						}
						
						this.openPopupWindow( request,
								url, 
								"AcConfirmationForJSP" + String.valueOf( Math.abs( hashcode ) ),
								String.valueOf( wd ),
								String.valueOf( ht ),
								"resizable=yes,scrollbars=yes,menubar=no"
						);
						
						// Keeps the new job's ID for the submit-status page shown below.
						jobId = scheduleAdapter.getJobId();
					}
				}
			}
		}
				
		// Preview is also run when "run" or "preview" was posted and no error occurred so far.
		if ( ( runReport ) && ( result == null ) )
		{
			result = runQueryPreview( request, createQueryBean, requestHandler, true );
		}

		theForm.setSortNewColumn( "" );
		
		// put the beans in the page now
		loadBeanToForm( theForm, createQueryBean, request, userInfo );
		
		theForm.setSaveTab( theForm.getLoadTab() );
		
		//if there was an error.. display error
		if ( result != null )
		{
			request.setAttribute( "__ERROR__MESSAGE", result );
			requestHandler.release();
			return new ActionForward( mapping.getInput() ); 
		}		
		
		//success page
		ActionForward caf = mapping.findForward( "success" );
		if ( invokeSubmit )
		{
			String		forwardLocation = (String)request.getAttribute( "forwardLocation" );

			// Submitted jobs go to the status page with job name, input file, schedule type and
			// job ID as request attributes.
			if (createQueryBean.isSubmitQuery())
			{
				String jobName = createQueryBean.getJobName();
				String inputFile = createQueryBean.getDataSourceName();
				String scheduleType = createQueryBean.getScheduleType();
				request.setAttribute("jobName", jobName);
				request.setAttribute("inputFile", inputFile);
				request.setAttribute("scheduleType",scheduleType);
				request.setAttribute("jobId",jobId);

				requestHandler.release();
				return submitJobStatusForward;
			}
			else
			{
				//add search criteria
				String	searchnames = requestHandler.getParameterFromHttpRequest( "searchcriteria", null );
				
				if ( searchnames != null )
				{
					forwardLocation += "searchCriteria=" + StaticFuncs.encode( searchnames );
				}
				if ( forwardLocation != null )
				{
					caf = new ActionForward( forwardLocation );
					caf.setRedirect( true );
				}
			}
		}
				
		requestHandler.release();
		return caf;
	}

	/**
	 * Reads submit options from request parameters into the bean and its NewFile. It returns a
	 * MessageItem describing the first invalid or missing value, or null after everything has been
	 * applied. Settings made before an error stays on the bean.
	 */
	private static MessageItem applySubmitParameters( UserInfoBean userInfo, HttpServletRequest request, CreateQueryBean createQueryBean )
	{
		ParamHandlerBean	handler = new ParamHandlerBean();
		handler.setRequest( request );
		
		String				nextVersionName = null;
		
		String				archivePolicy = null;
		int					paramAgeDays = 0;
		
		int					paramAgeHours = 0;
		
		String				dateToDelete = null;
		String				timeToDelete = null;
		
		Boolean				archiveBeforeDelete = null;
		
		String				versionArg = null;
		
		String 				overwriteArg = null;
		Boolean				limitBoolean = null;
		String				limitNumberStr = "";

		String				requiredSchedulePeriod = null;
		
		String				requiredScheduleType = null;
		String				requiredOnDate = null;
		String				requiredOnTime = null;
		String				requiredRecurringDay = null;
		String				requiredRecurringTime = null;
		
		String				startDateTime = null;
		String				endDateTime = null;
		
    	Vector				paramVector = new Vector();
		
		String 		paramValue;
		
		String[]	notifyUsers = null;
		String[]	notifyGroups = null;
		String[]	notifyChannels = null;

		
		createQueryBean.getDataSourceName();
		
		ParameterValue	pv;
		
		// Each request parameter is either an internal option or a report parameter value; the
		// order of the enumeration decides which one wins when two options set the same bean
		// field.
		for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); )
		{
			//get parameter and value
			String	paraName = (String)e.nextElement();
			paramValue = handler.getParameter( paraName );
			
			//determine if its internal parameter...
			boolean		internalName = paraName.startsWith( "__" );
			internalName = internalName || paraName.equalsIgnoreCase( "jobType" );
			internalName = internalName || paraName.equalsIgnoreCase( "postback" );
			internalName = internalName || paraName.equalsIgnoreCase( "invokeSubmit" );
						
			if ( ! internalName )
			{
				pv = new ParameterValue();
				pv.setName( paraName );
				pv.setValue(paramValue );
				paramVector.add( pv );
			}
			else
			{
				if ( paraName.equalsIgnoreCase( "__jobname" ) )
				{
					createQueryBean.setJobName( paramValue );
				}
				else if ( paraName.equalsIgnoreCase( "__headline" ) )
				{
					createQueryBean.setHeadline( paramValue );
				}
				else if( paraName.equalsIgnoreCase( "__archivePolicy" ) )
				{
					archivePolicy = paramValue;																
				}
				else if( paraName.equalsIgnoreCase( "__ageDays") ) 
				{
					// A non-integer age ends the method with an error at once; later parameters
					// are not processed.
					try
					{
						paramAgeDays = Integer.parseInt( paramValue );
					}
					catch ( NumberFormatException nfe )
					{
						MessageItem	error = new MessageItem();
						error.setKey( "ERRMSG_FAILED_PARSE_AGEDAYS" );
						return error;
					}
				} 
				else if( paraName.equalsIgnoreCase( "__ageHours") ) 
				{
					try
					{
						paramAgeHours = Integer.parseInt( paramValue );
					}
					catch ( NumberFormatException nfe )
					{
						MessageItem	error = new MessageItem();
						error.setKey( "ERRMSG_FAILED_PARSE_AGEHOURS" );
						return error;
					}
				} 
				else if( paraName.equalsIgnoreCase( "__dateToDelete") ) 
				{
					dateToDelete = paramValue;
				}
				else if( paraName.equalsIgnoreCase( "__timeToDelete") ) 
				{
					timeToDelete = paramValue;
				}
				else if( paraName.equalsIgnoreCase( "__archiveBeforeDelete") ) 
				{
					archiveBeforeDelete = Boolean.valueOf( paramValue );
				} 
				else if ( paraName.equalsIgnoreCase( "__executableName" ) ) 
				{
					//the executable name is not used here
				}
				else if ( paraName.equalsIgnoreCase( "__outputfoldertype" ) )
				{
					createQueryBean.setDocumentOutputLocation( paramValue );
				}
				else if ( paraName.equalsIgnoreCase( "__outputname" ) )
				{
					// An output name such as a path is split into file and folder; naming the
					// output always turns saving on and switches the location to "other", and the
					// folder is set only when one is present.
					String		justTheFileName = StaticFuncs.stripFolderName( paramValue, "/" );
					String		justTheFolders = StaticFuncs.getFolderFromFilename( paramValue );
					
					createQueryBean.setDocumentName( justTheFileName );
					createQueryBean.setDocumentSave( true );
					if ( justTheFolders != null )
					{
						createQueryBean.setDocumentLocation( justTheFolders );
					}
					createQueryBean.setDocumentOutputLocation( "other" );
				}
				else if ( paraName.equalsIgnoreCase( "__ifexists" ) )
				{
					//replace[posint], create[int]
					versionArg = paramValue.toLowerCase().trim();
				}
				else if ( paraName.equalsIgnoreCase( "__overwrite" ) )
				{
					//new, old
					overwriteArg = paramValue.toLowerCase().trim();
				}
				else if( paraName.equalsIgnoreCase( "__limit" ) )
				{
					//Boolean of whether to use limit 
					limitBoolean = Boolean.valueOf(paramValue);
				}
				else if( paraName.equalsIgnoreCase( "__limitNumber" ))
				{
					limitNumberStr = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__priority" ) )
				{
					// The words low, medium and high give priorities 200, 500 and 800; any other
					// value must be an integer.
					if ( "low".equalsIgnoreCase( paramValue ) )
					{
						createQueryBean.setPriority( 200 );
					}
					else if ( "medium".equalsIgnoreCase( paramValue ) )
					{
						createQueryBean.setPriority( 500 );
					}
					else if ( "high".equalsIgnoreCase( paramValue ) )
					{
						createQueryBean.setPriority( 800 );
					}
					else
					{
						createQueryBean.setPriority( Integer.parseInt( paramValue ) );
					}
				}
				else if ( paraName.equalsIgnoreCase( "__priorityvalue" ) )
				{
					createQueryBean.setPriority( Integer.parseInt( paramValue ) );
				}
				else if ( paraName.equalsIgnoreCase( "__saveoutput" ) )
				{
					createQueryBean.setDocumentSave( (Boolean.valueOf( paramValue )).booleanValue() );
				}
				else if ( paraName.equalsIgnoreCase( "__versionName" ) )
				{
					nextVersionName = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__progressive" ) )
				{
					createQueryBean.setProgressiveViewing( (Boolean.valueOf( paramValue )).booleanValue() );
				}
				else if ( paraName.equalsIgnoreCase( "__wait" ) )
				{
					// __wait is the inverse of __progressive: waiting means no progressive
					// viewing.
					boolean		progressiveViewing = !( ( Boolean.valueOf( paramValue ) ).booleanValue() );
					createQueryBean.setProgressiveViewing( progressiveViewing );
				}
				else if ( paraName.equalsIgnoreCase( "__scheduletype" ) )
				{
					requiredScheduleType = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__scheduleperiod" ) )
				{
					requiredSchedulePeriod = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__oncedate" ) )
				{
					requiredOnDate = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__oncetime" ) )
				{
					requiredOnTime = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__recurringDay" ) )
				{
					requiredRecurringDay = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__recurringTime" ) )
				{
					requiredRecurringTime = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__startdate" ) )
				{
					startDateTime = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__enddate" ) )
				{
					endDateTime = paramValue;
				}
				else if ( paraName.equalsIgnoreCase( "__users" ) )
				{
					notifyUsers = handler.getParameterValues( paraName );
				}
				else if ( paraName.equalsIgnoreCase( "__groups" ) )
				{
					notifyGroups = handler.getParameterValues( paraName );
				}
				else if ( paraName.equalsIgnoreCase( "__channels" ) )
				{
					notifyChannels = handler.getParameterValues( paraName );
				}
				else if ( "__viewFormat".equalsIgnoreCase( paraName ) )
				{
					createQueryBean.setOutputFormat( paramValue );
				}
			} //end else internal parameter
		} //end for
		
		// Every non-internal parameter becomes a report parameter value, in enumeration order.
		ParameterValue[]		paraValues = (ParameterValue[])paramVector.toArray( new ParameterValue[paramVector.size()] );
		
		createQueryBean.setParameters( paraValues, Boolean.TRUE );
		
		//archive rule 
		ArchiveRule		newRule = createArchiveRule( archivePolicy, "doi", archiveBeforeDelete, paramAgeDays, paramAgeHours, dateToDelete, timeToDelete, userInfo );		
		
		// Only __overwrite "true" (ignoring case) gives replacement here; the __ifexists or
		// __limit handling below can change it.
		boolean replaceExisting = Boolean.valueOf( overwriteArg ).booleanValue();
		String versionName ="";
		Long maxVersions =null;
		
		// __ifexists takes priority over __limit. "replace5" gives replacement with at most 5
		// versions; "create" gives a new version with no limit; "replacex" gives a version error.
		// Values with neither prefix leave maxVersions null and keep the __overwrite result.
		if ( versionArg != null )
		{	
			if ( versionArg.startsWith( "replace" ) )
			{
				replaceExisting = true;
				versionName = versionArg.substring(7);
			}
			else if ( versionArg.startsWith( "create" ) )
			{
				replaceExisting = false;
				versionName = versionArg.substring(6);
			}
			
			try
			{
				//if this is correct the length of arg should be > 0
				if ( versionName.length() > 0 )
				{
					maxVersions = new Long( versionName );
				}
			}
			catch( NumberFormatException e )
			{
				if ( versionArg.startsWith( "replace" ) || versionArg.startsWith( "create" ) )
				{
					return new MessageItem( "ERRMSG_FAILED_PARSE_VERSIONS" );
				}
			}
		}
		else if ( limitBoolean != null && limitBoolean.booleanValue() )
		{
			if ( "new".equals( overwriteArg ) )
			{
				replaceExisting = false;
			}
			else if ( "old".equals( overwriteArg ) )
			{
				replaceExisting = true;
			}			
			// An empty, missing or non-numeric __limitNumber is reported as an error.
			try
			{
				maxVersions = new Long( limitNumberStr );
			}
			catch( NumberFormatException e )
			{
				return new MessageItem( "ERRMSG_FAILED_PARSE_VERSIONS" );
			}
		}
		
		NewFile		nf = createQueryBean.getNewFile();
		
		nf.setArchiveRule( newRule );
		nf.setMaxVersions( maxVersions );
		nf.setReplaceExisting( replaceExisting );
		nf.setVersionName( nextVersionName );
		
		createQueryBean.setScheduleType( requiredScheduleType );
		
		//set 'recurring' if we have a period
		if ( requiredSchedulePeriod != null )
		{
			requiredScheduleType = "recurring";
		}
		
		//set the schedule type
		createQueryBean.setScheduleType( requiredScheduleType );
		
		//check and set the schedule details
		if ( ( requiredScheduleType != null ) && ( ! requiredScheduleType.equals( "immediate" ) ) )
		{
			// A "once" schedule requires both a date and a time; the date is checked first.
			if ( requiredScheduleType.equals( "once" ) )
			{
				if ( requiredOnDate == null )
				{
					return new MessageItem( "ERRMSG_MISSING_ONCE_DATE" );
				}
				if ( requiredOnTime == null )
				{
					return new MessageItem( "ERRMSG_MISSING_ONCE_TIME" );
				}
				createQueryBean.setOnceDate( requiredOnDate );
				createQueryBean.setOnceTime( requiredOnTime );
			}
			else if ( requiredScheduleType.equals( "recurring" ) )
			{
				//map old val to new val
				if ( requiredRecurringDay == null )
				{
					requiredRecurringDay = requiredSchedulePeriod;
					if ( requiredSchedulePeriod != null )
					{
						requiredRecurringDay = requiredRecurringDay.trim();
						
						String[]		oldValues = AcConstants.JSPRC_RECURRING_SCHEDULES_OLD;
						String[]		newValues = AcConstants.JSPRC_RECURRING_SCHEDULES;
						boolean			stop = false;
						
						for ( int i = 0; i < oldValues.length; i++ )
						{
							if ( requiredRecurringDay.equalsIgnoreCase( oldValues[ i ] ) )
							{
								requiredRecurringDay = newValues[ i ];
								stop = true;
							}
						}
						
						if ( ! stop )
						{
							return new MessageItem( "ERRMSG_INVALID_RECUR_DAY" );
						}
					}
				}

				
				if ( requiredRecurringDay == null )
				{
					return new MessageItem( "ERRMSG_MISSING_RECUR_DAY" );
				}
				if ( requiredRecurringTime == null )
				{
					return new MessageItem( "ERRMSG_MISSING_RECUR_TIME" );
				}
				
				//set start date
				createQueryBean.setUseStartDateTime( startDateTime != null );
				createQueryBean.setStartDate( startDateTime );
				
				//set end date
				createQueryBean.setUseEndDateTime( endDateTime != null );
				createQueryBean.setEndDate( endDateTime );
				
				// Recurring days are compared in upper case and must exactly match one of the
				// valid schedule keys.
				requiredRecurringDay = requiredRecurringDay.toUpperCase().trim();
				
				String[]		validKeys = com.obvivio.reportcast.common.AcConstants.JSPRC_RECURRING_SCHEDULES;
				boolean			stop = false;
				for ( int i = 0; i < validKeys.length; i++)
				{
					if ( requiredRecurringDay.equals( validKeys[i] ) )
					{
						stop = true;
						createQueryBean.setRecurringDay( validKeys[i] );
						break;
					}
				}				
				
				if ( !stop )
				{
					return new MessageItem( "ERRMSG_INVALID_RECUR_DAY" );
				}
				createQueryBean.setRecurringTime( requiredRecurringTime );
			}
			
		}
		
		//notification settings
		if ( notifyUsers != null && ( notifyUsers.length != 0 ) )
		{
			createQueryBean.setNotifyUsersByName( notifyUsers );
		}
		if ( notifyGroups != null && ( notifyGroups.length != 0 ) )
		{
			createQueryBean.setNotifyGroupsByName( notifyGroups );
		}
		if ( notifyChannels != null && ( notifyChannels.length != 0 ) )
		{
			createQueryBean.setNotifyChannelsByName( notifyChannels );
		}
		//end notification settings
		
		handler.release();
		return null;
		
	}

	/**
	 * Renders a tree node as one HTML table cell whose click handlers receive the parameter names
	 * and node name. Nodes at depth 1 get a level label numbered from 1 by sibling position, so
	 * the third child shows level 3. The resource lookup uses the request that execute stored for
	 * this thread.
	 */
	@Override
	public String getLabel(Object o, String paramNames) {
		HtmlTreeNode node = (HtmlTreeNode) o;

		// In MessageFormat a doubled single quote prints as one literal quote, so the handlers
		// receive quoted string arguments {1} and {3}; {4} makes the cell ID unique per parameter
		// set.
		String labelFormat="\t<TD id=\"cellLabel.{4}\" nowrap=nowrap {2}\n\t\tonClick=\"treeOnClick(''{1}'',this,''{3}'',event);\"\n\t\tondblClick=\"treeOnDoubleClick(''{1}'',this,''{3}'',event);\">{0}</TD>";
		MessageFormat mf = new MessageFormat( labelFormat );
		
		StringBuffer buff = new StringBuffer();
		if (node.getDepth()==1)
			buff.append( getResources( currentRequest.get() ).getMessage("query.create.groups.label.level", String.valueOf(node.getParent().getIndex(node)+1)) );
		buff.append( StaticFuncs.htmlEncode(node.getLabel()) );
		
		Object[] messageArguments = {
				buff.toString(),
				StaticFuncs.jsEncode( paramNames ),
				node.isSelected() ? "class='treeControlSelectedItem'" : "class='treeControlItem'",
				StaticFuncs.jsEncode(node.getName()),
				StaticFuncs.formValueEncode( paramNames )
				};

		return mf.format(messageArguments);
	}

}
