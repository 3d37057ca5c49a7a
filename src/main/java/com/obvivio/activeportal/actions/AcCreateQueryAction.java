package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.CreateQueryBean;
import com.obvivio.activeportal.beans.TableParameterListBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.control.HtmlTree;
import com.obvivio.activeportal.control.HtmlTreeNode;
import com.obvivio.activeportal.control.ILabelProvider;
import com.obvivio.activeportal.forms.QueryActionForm;
import com.obvivio.activeportal.idapiadapter.AcCreateQueryAdapter;
import com.obvivio.activeportal.idapiadapter.AcExecuteQueryAdapter;
import com.obvivio.activeportal.idapiadapter.AcGetQueryAdapter;
import com.obvivio.activeportal.idapiadapter.AcSubmitQueryAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateJobSchedulesAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateScheduledQueryAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFilterCriteria;
import com.obvivio.schemas.ColumnDefinition;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FilterCriteria;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobScheduleCondition;
import com.obvivio.schemas.JobScheduleField;
import com.obvivio.schemas.JobScheduleSearch;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SupportedQueryFeatures;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * This form supports creating and running queries.
 * The first time in the tabs do initializations of selected columns and
 * creation of the query bean.
 * From then on just update the query object with the tab properties.
 * Cancel may be hit on any of the tabs.
 */
public class AcCreateQueryAction extends AcJobAction implements ILabelProvider
{
	// Query tabs
	public static final String TABNAME_CONTENT = "content";
	public static final String TABNAME_SORTING = "sorting";
	public static final String TABNAME_FILTERS = "filters";
	public static final String TABNAME_FINISH = "finish";

	/**
	 * List of the tabs available for the create Query form.
	 */
	private static final String[] tabNames = new String[] {
		TABNAME_CONTENT,
		TABNAME_SORTING,
		TABNAME_FILTERS,
		TABNAME_FINISH
	};

	/**
	 * The key for accessing the CreateQueryBean.
	 */
	public static final String CREATEQUERYBEAN_KEY = "createQueryBean";

	/**
	 * Empty array for returning the sort column names
	 */
	public static final String[] stringArray = new String[]{};

	/**
	 * The key for accessing the Filter columns.
	 */
	public static final String COLUMNFILTERS_KEY = "columnFilters";

	/**
	 * The key for accessing the sort column definitions.
	 */
	public static final String SORTCOLUMNS_KEY = "sortColumns";

	/**
	 * The key for accessing the parameters.
	 */
	public static final String PARAMETERDEFINITIONS_KEY = "parameterDefinitions";

	/**
	 * The key for accessing the QueryForm object.
	 */
	public static final String QUERYFORM_KEY = "queryForm";

	/**
	 * The key for stringing together javascript commands.
	 */
	public static final String JAVASCRIPT_KEY = "javaScriptCommands";

	/**
	 * the key for specifying for location after popup window.
	 */
	public static final String FORWARDLOCATION_KEY = "forwardLocation";

	/**
	 * key for accessing the key for formatted output format
	 */
	public static final String OUTPUTFORMATLABEL_KEY = "queryOutputFormat";

	/**
	 * Request being processed by the current thread
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	// Format of popup window
	private static final MessageFormat popupFormat =
		new MessageFormat ("\n<SCRIPT>\n\t" +
                           "openPopupWindow(''{0}'',''{1}'',{2},{3},''{4}'')" +
                           "</SCRIPT>\n");

	// map of output formats to key values.
	private static final String[][] formatLabelKeys = {
		{"DHTML", "query.create.finish.label.format.DHTML"},
		{"XLS", "query.create.finish.label.format.XLS"},
		{"PDF", "query.create.finish.label.format.PDF"},
		{"EANALYSIS", "query.create.finish.label.format.e.Analysis"}};

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another Web component that will create it).
	 * When this method is complete the servlet container sends the response.
	 *
	 * @param actionMapping The ActionMapping used to select this instance
	 * @param actionForm The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 * @exception ServletException if the query bean could not be loaded
	 */
	public ActionForward execute(ActionMapping actionMapping,
								 ActionForm actionForm,
								 HttpServletRequest request,
								 HttpServletResponse response) throws ServletException
	{
		// stash request for use by other methods
		currentRequest.set(request);

		AcRequestHandlerBean rph = new AcRequestHandlerBean();
		rph.setRequest(request);
		// Common login handling.
		String forward = commonActionOperations(rph, response);
		// A non-null forward from the common handling, such as a login redirect, ends the request
		// before any query work.
		if (forward != null)
		{
			// Redirect to the specified place
			// Release the Parameter handler bean.
			rph.release();
			return actionMapping.findForward(forward);
		}

		// Get system variables 
		HttpSession session = request.getSession();
		UserInfoBean uib = rph.getUserInfoBeanFromSession();

		// Get form and query bean references
		QueryActionForm queryForm = (QueryActionForm)actionForm;
		CreateQueryBean createQueryBean =
			(CreateQueryBean)session.getAttribute(CREATEQUERYBEAN_KEY);

		// get the notification flag require for the most common operations here.
		queryForm.setNotificationSupported(
			uib.getFeatureOptionsBean().isSelfNotificationWithAttachmentSubfeature());

		// Application type 1 always supports notification
		if (StaticFuncs.getApplicationType() == 1)
		{
			queryForm.setNotificationSupported(true);
		}

		// See if running operations are being requested
		boolean runOperations = false;
		// Run and preview are treated the same way, and either one asks for a run.
		if ( null != rph.getParameterFromHttpRequest("run", null) ||
			 null != rph.getParameterFromHttpRequest("preview", null))
		{
			// Fetch options used when running this query.
			runOperations = true;
		}

		// Cancel operations?
		if ( null != rph.getParameterFromHttpRequest("cancel", null))
		{
			// Clean up and quit
			session.removeAttribute(CREATEQUERYBEAN_KEY);
			// Release the Parameter handler bean.
			rph.release();
			// Cancel discards the session bean, so the next visit starts a fresh query.
			return actionMapping.findForward("cancel");
		}

		// If query bean exists then set up for tab change.
		if ( null != createQueryBean)
		{
			// Check for back operation
			if ( null != rph.getParameterFromHttpRequest("back", null))
			{
				// Back operations just go to previous tab.
				moveToPreviousTab (queryForm, createQueryBean.getDisplayedTabs());
			}

				// Check for next operations
			else if ( null != rph.getParameterFromHttpRequest("next", null))
			{
				moveToNextTab (queryForm, createQueryBean.getDisplayedTabs());
			}

				// Else check for finish operations.
			else if ( null != rph.getParameterFromHttpRequest("finish", null))
			{
				// Bump to the last page
				queryForm.setLoadTab(tabNames[tabNames.length - 1]);
			}
		}

		// Fix UTF8 encoding
		queryForm.fixUTF8();

		// Get the hidden executable values here.
		loadExecutableParameters(queryForm, rph, createQueryBean);

		String queryFileName = queryForm.getDataSourceName();
		String queryFileId = queryForm.getDataSourceId();

		// get as prior parameter if not provided as form parameter
		if (	(queryFileName == null || queryFileName.trim().length() == 0) &&
				(queryFileId == null || queryFileId.trim().length() == 0) )
		{
			queryFileName = rph.getParameterFromHttpRequest("__executableName", null);
		}

		// If a data source is specified then drop any attached query bean.
		if (hasDataSource(queryFileId, queryFileName))
		{
			// Force a reget of the query bean.
			createQueryBean = null;
		}

		// See if a data source exists.
		MessageItem mi = checkMissingSource(createQueryBean, queryFileName, queryFileId);
		if (null != mi)
		{
			request.setAttribute("__ERROR__MESSAGE", mi);
			// Release the Parameter handler bean.
			rph.release();
			return actionMapping.findForward("error");
		}

		// If we need to create query bean then pass in query file name or query file ID
		if (null == createQueryBean)
		{
			// Load errors are sent to the error page with a redirect to close.jsp, because there
			// is no query bean to stay on.
			mi = loadQueryIntoSession(session, rph, queryFileName, queryFileId, false, false);
			if ( null != mi)
			{
				request.setAttribute("__ERROR__MESSAGE", mi);
				mi.setRedirectURL(request.getContextPath() + "/iportal/activePortal/private/query/close.jsp");
				// Release the Parameter handler bean.
				rph.release();
				return actionMapping.findForward("error");
			}

			// Get the newly loaded query bean.
			createQueryBean = (CreateQueryBean)session.getAttribute(CREATEQUERYBEAN_KEY);
			// Set web parameters
			// Display folder to use for locating default locations.
			queryForm.setOtherFolder(createQueryBean.getOtherFolder());

			// Button that controls which location to display.
			queryForm.setLocationButton(createQueryBean.getLocationButton());

			if (null == createQueryBean)
			{
				// Release the Parameter handler bean.
				rph.release();
				throw new ServletException("GetQuery failed " + queryFileName);
			}

			// Set the view preference here
			createQueryBean.setViewInNewWindow(queryForm.getViewInNewWindow());
		}

		// Set up column filters and query form.
		request.setAttribute(COLUMNFILTERS_KEY, createQueryBean.getColumnFilters());
		request.setAttribute(QUERYFORM_KEY, queryForm);

		// Set up page title
		setPageTitle(request, createQueryBean, uib.getLocale());

		// Check for duplicate generations of the back end operations.
		if (isTokenValid(request))
		{
			// Update the create query bean with information from the form which is bound to the parameters on the JSP.
			mi = saveFormToBean(queryForm, createQueryBean, rph);
		}
		// Operations following this point should be non duplicatable.
		saveToken(request);

		boolean saveOperations = false;

		// Save operations
		if ( null != rph.getParameterFromHttpRequest("save", null))
		{
			// Fetch save options
			saveOperations = true;
		}

		// Overwrite operations
		boolean overwriteConfirmed = "true".equalsIgnoreCase(queryForm.getQueryOverwrite());
		if (overwriteConfirmed)
		{
			// Save it
			saveOperations = true;
		}

		// Verify that a column has been selected before saving.
		if (saveOperations)
		{
			mi = checkDetailColumns(createQueryBean);
		}
		if (saveOperations && null == mi)
		{
			// Retrieve the file name used for saving
			String fileName = createQueryBean.getSaveName();
			// Calculate the modal settings
			double sqrt = Math.sqrt(fileName.length());
			// The popup width grows by 8 pixels per character of the save name. For example, a
			// 25-character name gives 200 + 25 * 8 = 400, and a 60-character name gives 680, which
			// is then clamped to 640.
			int width = 200 + (fileName.length() * 8);
			// Limit to 640 pixels in width.
			if (width > 640)
			{
				// Set to 640 pixels.
				width = 640;
			}
			// The height grows with the square root of the name length. For a 25-character name:
			// 90 + 5 * 0.866 * 8 = 124.64, which truncates to 124. An empty name gives 90.
			int height = (int)(90 + (sqrt * 0.866 * 8));

			// The session id hash names the popup window, so repeated saves in one session reuse
			// the same browser window instead of opening new ones. Math.abs gives a non-negative
			// number, and the guard above maps Integer.MIN_VALUE to MAX_VALUE so the name never
			// starts with a minus sign.
			int sessionHashCode = request.getSession().getId().hashCode();
			// Math.abs cannot negate Integer.MIN_VALUE
			if (sessionHashCode == Integer.MIN_VALUE) { sessionHashCode = Integer.MAX_VALUE; }
			String sessionHash = String.valueOf(Math.abs(sessionHashCode));
			String javaScriptFunctionName = new StringBuilder("AcConfirmationForJSP").append(sessionHash).toString();

			// Check for an existing file unless overwrite was already confirmed
			if (!overwriteConfirmed)
			{
				// Use the AcRequestHandlerBean to get an IPortalGetFileDetails object.  If getFile() returns
				// non-null then the file exists and we need to warn the user that it may be overwritten.
				IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2();
				getFileDetailsAdapter.setParameterHandler(rph);
				getFileDetailsAdapter.setFileName(fileName);
				getFileDetailsAdapter.setResultDef(new String[] {"UserPermissions"});

				// Execute the query.
				getFileDetailsAdapter.execute();
				File file = getFileDetailsAdapter.getFile();

				// No file means this is a new file so no overwrite is needed.
				if (null != file)
				{
					//This is an existing file.
					// Check for permissions
					String permissions = file.getUserPermissions();
					// Permissions are checked for the letter w, case-insensitive, and the result
					// is recorded on the bean. The overwrite prompt is shown whether or not the
					// file is writable.
					if (permissions.toLowerCase().indexOf("w") == -1)
					{
						// This flag is stored on the bean so that later pages can tell whether
						// overwriting is allowed.
						createQueryBean.setWritable(false);
					}
					else
					{
						createQueryBean.setWritable(true);
					}

					// Wait for the overwrite confirmation before saving
					saveOperations = false;

					// Build url to get confirmation of overwrite to be done from a popup window.
					String forwardUrl = buildForwardUrl(actionMapping, request, response,
														"overwritePrompt",
														uib.getMultivolumeParameter());

					// Open file overwrite popup window.
					openPopupWindow(request, forwardUrl, javaScriptFunctionName,
									String.valueOf(width), String.valueOf(height),
									"resizable=yes,scrollbars=yes,menubar=no");
				}
			}

			if (saveOperations)
			{
				// See if the query file exists already
				String executableFileId = null;
				IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2();
				getFileDetailsAdapter.setParameterHandler(rph);
				getFileDetailsAdapter.setFileName(createQueryBean.getSaveName());
				getFileDetailsAdapter.setResultDef(new String[] {"Id"});

				// Execute the query.
				getFileDetailsAdapter.execute();
				File executableFile = getFileDetailsAdapter.getFile();
				// The id of any previous file with the save name is captured before saving, so
				// that schedules pointing at the old file can be moved to the new one.
				if (executableFile != null)
				{
					executableFileId = executableFile.getId();
				}

				AcCreateQueryAdapter saveQueryAdapter = new AcCreateQueryAdapter();
				saveQueryAdapter.setParameterHandler(rph);
				String inputFileName = createQueryBean.getDataSourceName();
				String documentType = StaticFuncs.getFileExtension(inputFileName);
				saveQueryAdapter.setBasedOnFileName(inputFileName);
				saveQueryAdapter.setFileType(documentType);
				saveQueryAdapter.setQuery(createQueryBean.getUpdatedQuery(rph));
				// Copy from the latest version of the query.
				saveQueryAdapter.setCopyFromLatestVersion(Boolean.TRUE);

				// Set up file output parameters here.
				NewFile newFile = createQueryBean.getQueryFile();
				// Full path name of file to save this to.
				newFile.setName(createQueryBean.getSaveName());

				saveQueryAdapter.setQueryFile(newFile);

				// Create and save the query
				saveQueryAdapter.execute();

				// Attempt to update existing schedules if any are present.
				if (saveQueryAdapter.getErrorObj() == null)
				{
					if (saveQueryAdapter.getQueryFile() != null)
					{
						String newQueryFileId = saveQueryAdapter.getQueryFile().getId();
						// Update existing jobs if any
						if (executableFileId != null && executableFileId.trim().length() > 0 &&
							newQueryFileId != null && newQueryFileId.trim().length() > 0)
						{
							// Fetch all schedules that match this query and update them to match the new query.
							AcUpdateJobSchedulesAdapter updateJobSchedulesAdapter = new AcUpdateJobSchedulesAdapter();
							updateJobSchedulesAdapter.setParameterHandler(rph);
							// Set up save file id
							JobProperties jobProperties = new JobProperties();
							jobProperties.setParameterFileId(newQueryFileId);
							updateJobSchedulesAdapter.setAttributes(jobProperties);

							// Set up search condition
							JobScheduleCondition jobCondition = new JobScheduleCondition();
							jobCondition.setField(JobScheduleField.ParameterFileId);
							jobCondition.setMatch(executableFileId);
							JobScheduleSearch jobScheduleSearch = new JobScheduleSearch();
							jobScheduleSearch.setCondition(jobCondition);
							updateJobSchedulesAdapter.setJobSearch(jobScheduleSearch);

							// Update the schedules as required
							updateJobSchedulesAdapter.execute();
						}
					}
				}

				// The error is read again after the schedule update, so only a save failure is
				// reported here.
				mi = saveQueryAdapter.getErrorObj();
				if ( null != mi)
				{
					request.setAttribute("__ERROR__MESSAGE", mi);
					// Return to page to report error.
					mi.setStayInThisPage(true);
					// Release the Parameter handler bean.
					rph.release();
					// On a save error the user stays on the input page with the form as it was.
					return new ActionForward(actionMapping.getInput());
				}
				// Build url to show the save confirmation in a popup window.
				String forwardUrl = buildForwardUrl(actionMapping, request, response,
													"confirmation",
													uib.getMultivolumeParameter());

				// Open confirmation popup window.
				openPopupWindow(request, forwardUrl, javaScriptFunctionName,
								String.valueOf(width), String.valueOf(height),
								"resizable=yes,scrollbars=yes,menubar=no");
			}
		}

		// Default to asking for confirmation before running.
		boolean confirmContinue = true;

		// Execute operations following request for confirmation.
		// See if an action is required.
		String continueStr = rph.getParameterFromHttpRequest("continueExecute", null);
		if (null != continueStr)
		{
			// continueExecute=true means the user already confirmed in the page script. Without
			// it, a confirmed run would be held for confirmation again.
			if (continueStr.equalsIgnoreCase("true"))
			{
				// Running time confirmation is already given
				confirmContinue = false;
				runOperations = true;
			}
		}

		// A confirmation is needed only when detail rows are suppressed and the format is XLS or
		// EANALYSIS. Every other combination runs directly.
		if (confirmContinue == true)
		{
			// Check the suppressed output operations for XLS
			if ( (createQueryBean.getQuery().getSuppressDetailRows() == false) ||
				 (!createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase("XLS") &&
				  !createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase("EANALYSIS")))
			{
				// This prompt is not required
				confirmContinue = false;
			}
		}

		// See if need to confirm first
		if (runOperations && confirmContinue)
		{
			// Generate JavaScript to get confirmation first.
			request.setAttribute(JAVASCRIPT_KEY, "<SCRIPT>confirmContinue();</SCRIPT>");
			// The run is postponed until the page script calls confirmContinue() and resubmits
			// with continueExecute=true.
			runOperations = false;
		}
		else if (!confirmContinue && runOperations)
		{
			// Must clear the confirm continue on exit to prevent extra runs.
			request.setAttribute(JAVASCRIPT_KEY,
								 "<SCRIPT> theForm.continueExecute.value=\"false\";</SCRIPT>");
		}

		// Validate the date filters when going to the finish tab.
		if (TABNAME_FINISH.equalsIgnoreCase(queryForm.getLoadTab()) && null == mi)
		{
			// Date filters are checked only when heading to the finish tab and no earlier error
			// exists, so only one message is shown.
			mi = validateDateFilters(createQueryBean, uib);
			if ( null != mi)
			{
				// An invalid date filter sends the user back to the filters tab instead of finish,
				// and the message is reported below.
				queryForm.setLoadTab("filters");
			}
		}

		// Execute operations following request for confirmation.
		if (runOperations && null == mi)
		{
			// Run the report

			// Retrieve parameters
			ParameterDefinition[] parameterDefinitions = createQueryBean.getParameterDefinitions();
			createQueryBean.getParameters();

			// Verify that detail columns exist.
			mi = checkDetailColumns(createQueryBean);
			if (null == mi)
			{
				// See if they selected a column
				boolean columnSelected = false;
				if (createQueryBean.getSelectedColumns().size() > 0)
				{
					columnSelected = true;
				}

				if (columnSelected)
				{
					// Run the query and do a direct preview
					mi = runQueryPreview (request, createQueryBean, rph, true);
				}
			}
		}

		// Clear add new field:
		queryForm.setSortNewColumn("");
		queryForm.setFilterNewColumn("");

		// load the bean into the form
		loadBeanToForm (queryForm, createQueryBean, request, uib);

		// Update the save tab name
		queryForm.setSaveTab(queryForm.getLoadTab());

		// Check to see if there is an error message returned
		if ( null != mi)
		{
			// use the JSP forward this time so we keep previous selections.
			request.setAttribute("__ERROR__MESSAGE", mi);
			// Return to page to report error.
			mi.setStayInThisPage(true);
			// Release the Parameter handler bean.
			rph.release();
			return new ActionForward(actionMapping.getInput());
		}

		// Release the Parameter handler bean.
		rph.release();

		// Done here on success
		return actionMapping.findForward("success");
	}

	/**
	 * Verify that detail columns exist.
	 *
	 * @param createQueryBean Create Query bean to check.
	 * @return either a messageItem on failure or null on success.
	 */
	protected static MessageItem checkDetailColumns(CreateQueryBean createQueryBean)
	{
		// See if there are columns available
		Vector availableColumns = createQueryBean.getColumnsAvailableToGroup();
		if (null == availableColumns || availableColumns.size() == 0)
		{
			// report error
			MessageItem mi = new MessageItem();
			mi.setKey("query.create.noDetail");
			return mi;
		}

		// All tests passed.
		return null;
	}

	/**
	 * Build up url to be used with the popup window.
	 * @param actionMapping
	 * @param request
	 * @param response
	 * @param forwardKey
	 * @param multivolumeParameters
	 * @return full path corresponding to forward
	 */
	protected static String buildForwardUrl(ActionMapping actionMapping,
											HttpServletRequest request,
											HttpServletResponse response,
											String forwardKey,
											String multivolumeParameters)
	{
		ActionForward forward = actionMapping.findForward(forwardKey);
		String forwardUrl = request.getContextPath() + forward.getPath();
		// Add multivolume parameters if they exist.
		if (multivolumeParameters != null &&
			0 < multivolumeParameters.length())
		{
			forwardUrl = StaticFuncs.appendRequiredDataToBasePath(forwardUrl) + multivolumeParameters;
		}

		// encode URL
		forwardUrl = response.encodeURL(forwardUrl);
		// get url to display confirmation
		return forwardUrl;
	}

	/**
	 * Check to see if a data source specification exists.
	 * @param queryFileId
	 * @param queryFileName
	 * @return true if a file name or ID exist.
	 */
	protected static boolean hasDataSource(String queryFileId, String queryFileName)
	{
		// Check if both null
		if (	(queryFileId == null && queryFileName == null))
		{
			// Only the case where both values are null counts as "no data source". Empty or blank
			// strings still return true, so any submitted id or name field drops the session bean
			// and forces a reload.
			return false;
		}

		// Default case
		return true;
	}

	/**
	 * Run and preview an update query created after
	 * previous querying operations.
	 * Appears in popup window.
	 * @param request
	 * @param createQueryBean
	 * @param rph
	 * @param preview set to true to never save the output file.
	 * @return Error message Items.
	 */
	protected final MessageItem runQueryPreview(HttpServletRequest request, CreateQueryBean createQueryBean,
												AcRequestHandlerBean rph, boolean preview)
	{
		// Run the query
		AcExecuteQueryAdapter executeQueryAdapter = new AcExecuteQueryAdapter();

		String fileName = createQueryBean.getDataSourceName();
		//   o Use file name or Id depending on what type of resources the user was browsing
		// Determine if browsing for an executable or document
		String dataSourceName = createQueryBean.getDataSourceName();
		String dataSourceID = createQueryBean.getDataSourceID();
		// Only .dox executables are run by id, and only when that id is not blank. Everything else
		// is run by name.
		boolean executable = (dataSourceName == null ? false : dataSourceName.toLowerCase().endsWith(".dox"));

		// determine to use name or ID depending on type of object being modified.
		if (executable && dataSourceID != null && dataSourceID.trim().length() > 0)
		{
			// Use ID if it has one
			executeQueryAdapter.setInputFileId(dataSourceID);
		}
		else
		{
			// Use name
			executeQueryAdapter.setInputFileName(dataSourceName);
		}

		if (preview)
		{
			// Never save output file
			executeQueryAdapter.setSaveOutputFile(false);
		}
		else
		{
			// Map from execution schedule tab
			executeQueryAdapter.setSaveOutputFile(createQueryBean.isDocumentSave());
		}

		// Setup file creation information if saving output
		if (executeQueryAdapter.isSaveOutputFile())
		{
			//   o Set up requestOutputFile based on document properties
			NewFile newFile = buildNewFile(createQueryBean);
			// Set up output file data
			executeQueryAdapter.setRequestedOutputFile(newFile);
		}

		//   o Set query to query from update query sequence   
		executeQueryAdapter.setQuery(createQueryBean.getUpdatedQuery(rph));

		// Turn off suppression for XLS and EAnalysis
		boolean queryPageSuppressDetailRows = false;
		if (createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase("XLS") ||
			createQueryBean.getQuery().getOutputFormat().equalsIgnoreCase("EANALYSIS"))
		{
			// The bean's suppression flag is remembered so that it can be turned back on after the
			// run. Only XLS and EANALYSIS outputs have suppression turned off for execution.
			queryPageSuppressDetailRows = createQueryBean.getQuery().getSuppressDetailRows();
			// Turn off suppression here.
			executeQueryAdapter.getQuery().setSuppressDetailRows(Boolean.FALSE);
		}

		// Turn on or off progressive viewing
		executeQueryAdapter.setProgressiveViewing(createQueryBean.isProgressiveViewingLogic());

		//   o Execute query with rph as parameter handler
		executeQueryAdapter.setParameterHandler(rph);

		// determine if to use the latest version or just use the specified version
		boolean runLatestVersion = isQueryFile(fileName);
		//   o Set runLatestVersions depending on filetype
		executeQueryAdapter.setRunLatestVersion(runLatestVersion);

		//   o Execute the query
		executeQueryAdapter.execute();

		// Set back to previous value of suppress detail rows
		if (queryPageSuppressDetailRows)
		{
			// Turn suppression back on here.
			createQueryBean.getQuery().setSuppressDetailRows(Boolean.TRUE);
		}

		// Check for errors
		MessageItem mi = executeQueryAdapter.getErrorObj();
		if (mi == null)
		{
			//   o Launch file in new window or replace current window based on preference
			String status = executeQueryAdapter.getStatus();
			// A "failed" status with no adapter error object is still turned into an error that
			// carries the server's description.
			if ("failed".equalsIgnoreCase(status))
			{
				mi = new MessageItem();
				mi.setKey("EXECUTE_REPORT_FAILED");
				mi.setMessage(executeQueryAdapter.getErrorDescription());
			}
			else
			{
				String fileType= createQueryBean.getOutputFormat();
				if ("XLS".equalsIgnoreCase(fileType))
				{
					// XLS is renamed so that it matches the ExcelDataDump branch below, which
					// selects the report data servlet.
					fileType = "ExcelDataDump";
				}

				// Set up URL buffer.
				StringBuffer urlBuffer = new StringBuffer();
				boolean openViewer = true;
				// Default servlet location
				String location = "/servlet/ViewPage";
				StringBuffer params = new StringBuffer("resizable=yes,scrollbars=yes");

				// Update for special cases here. EAnalysis, PDF, or Excel are opened differently.
				if ("EANALYSIS".equalsIgnoreCase(fileType))
				{
					// EANALYSIS is downloaded through its own servlet, and the format is sent as
					// "analysis".
					location = "/servlet/DownloadSearchResult";
					fileType = "analysis";
				}
				else
				{
					// Handle all cases here.
					if ("ExcelDataDump".equalsIgnoreCase(fileType) ||
						"PDF".equalsIgnoreCase(fileType))
					{
						location = "/servlet/GetReportData";
						params.append(",menubar=yes");
					}
						// If DHTML is selected then use the viewer frameset.
					else if ("DHTML".equalsIgnoreCase(fileType))
					{
						location = "/iportal/activePortal/viewer/viewframeset.jsp";
						openViewer = true;
					}
				}

				// If a pending status is received then show the wait for execution page.
				if ("pending".equalsIgnoreCase(status))
				{
					// Report detailed execution status
					urlBuffer.append("/iportal/activePortal/private/newrequest/waitforexecution.jsp");
				}
				else
				{
					// Download output file.
					urlBuffer.append(location);
				}

				// Default output name has .dov added to it.
				String outputName = createQueryBean.getQueryName();
				// Add .dov
				if (!outputName.endsWith(".dov"))
				{
					// The default output name always ends in .dov. When the output is saved, the
					// document name replaces it.
					outputName = outputName + ".dov";
				}

				if ( executeQueryAdapter.isSaveOutputFile())
				{
					// Use the real name if we have output name
					outputName = createQueryBean.getDocumentName();
				}

				// Get user information
				UserInfoBean uib = rph.getUserInfoBeanFromSession();
				urlBuffer.append("?id=").append(executeQueryAdapter.getObjectId())
						.append("&connectionHandle=").append(StaticFuncs.encode(executeQueryAdapter.getConnectionHandle()))
						.append("&format=").append(StaticFuncs.encode(fileType))
						.append("&outputname=").append(StaticFuncs.encode(outputName))
						.append("&saveOutput=").append(executeQueryAdapter.isSaveOutputFile())
						.append("&iportalID=").append(StaticFuncs.encode(uib.getIportalid()))
						.append("&location=").append(StaticFuncs.encode(location))
						.append("&openViewer=").append(openViewer);

				// Provide the correct file type to ensure that the processing is handled as needed
				String queryFileType = executeQueryAdapter.getOutputFileType();
				if (queryFileType != null)
				{
					urlBuffer.append("&fileType=").append(queryFileType);
				}

				// openViewer is set to true on every path above, so the executable id and name are
				// always appended.
				if ("true".equalsIgnoreCase(String.valueOf(openViewer)))
				{
					// Where to put title
					if (executeQueryAdapter.getExecutableFileId() != null)
					{
						// A blank executable id is skipped, and the executable name is added in
						// either case.
						if (executeQueryAdapter.getExecutableFileId().trim().length() > 0)
						{
							// If we have an executable ID use it
							urlBuffer.append("&__executableid=")
									.append(StaticFuncs.encode(executeQueryAdapter.getExecutableFileId().trim()));
						}
					}
					urlBuffer.append("&__executablename=")
							.append(StaticFuncs.encode(createQueryBean.getDataSourceName()));
				}

				// add in the close parameter here.
				urlBuffer.append("&closeX=").append("true");

				// Include multivolume parameter in URL
				String parms = rph.getUserInfoBeanFromSession().getMultivolumeParameter();
				if (parms != null && parms.trim().length() > 0)
				{
					urlBuffer.append("&").append(parms);
				}

				String forwardUrl = request.getContextPath() + urlBuffer.toString();
				// The new-window preference opens an 800x600 popup, and the window name is unique
				// per session. Otherwise the current window is replaced by script.
				if (createQueryBean.getViewInNewWindow())
				{
					//   o If launch preference is popup get id hashcode and
					// open file in javascript popup window
					int sessionHashCode = request.getSession().getId().hashCode();
					// Math.abs cannot negate Integer.MIN_VALUE
					if (sessionHashCode == Integer.MIN_VALUE) { sessionHashCode = Integer.MAX_VALUE; }
					String sessionHash = String.valueOf(Math.abs(sessionHashCode));

					// Open query preview window
					openPopupWindow(request, forwardUrl, "AcQueryPreview" + sessionHash,
									"800", "600", params.toString());
				}
				else
				{
					//    o If launch preference is replace then load the
					// file in the current window.
					// Open file with forward
					request.setAttribute (JAVASCRIPT_KEY, "<Script>window.location.replace(\"" +
										  forwardUrl + "\");</Script>");
					// Set up proper forwarding location
					request.setAttribute(FORWARDLOCATION_KEY, urlBuffer.toString());
				}
			}
		}

		// return error message if any
		return mi;
	}

	/**
	 * Method openPopupWindow puts JavaScript into the request that opens
	 * the url in a popup window.
	 * @param request the servletrequest for puting commands in
	 * @param forwardLoc new location
	 * @param windowName new window name
	 * @param width new width of window
	 * @param height new height of window
	 * @param params additional JavaScript parameters for the window.
	 */
	public static void openPopupWindow (HttpServletRequest request, String forwardLoc, String windowName,
											   String width, String height,  String params)
	{
		// popupFormat uses doubled quotes for the same reason. The URL and window name are
		// JavaScript-encoded, but width, height and params are inserted as given.
		String resultText = popupFormat.format (new Object[]{StaticFuncs.jsEncode(forwardLoc),
															 StaticFuncs.jsEncode(windowName),
															 width,
															 height,
															 params});
		// Put text into request so it may be generated now.
		request.setAttribute (AcCreateQueryAction.JAVASCRIPT_KEY, resultText);
	}

	/**
	 * Load the form with the data source values from the request.
	 * @param queryForm
	 * @param rph
	 * @param createQueryBean
	 */
	protected static void loadExecutableParameters(QueryActionForm queryForm, AcRequestHandlerBean rph,
												   CreateQueryBean createQueryBean)
	{
		// Check for hidden parameters first, these have priority
		queryForm.setDataSourceName(rph.getParameterFromHttpRequest("__executableName", queryForm.getDataSourceName()));
		// __executableFileName is read after __executableName, so it wins when both are present.
		// Both fall back to the current form value.
		queryForm.setDataSourceName(rph.getParameterFromHttpRequest("__executableFileName", queryForm.getDataSourceName()));

		// executable ID
		queryForm.setDataSourceId(rph.getParameterFromHttpRequest("__executableId", queryForm.getDataSourceId()));

		// do this for the first time?
		if (null == createQueryBean)
		{
			// Also accept the executableName parameter on first load.
			queryForm.setDataSourceName(rph.getParameterFromHttpRequest("executableName", queryForm.getDataSourceName()));
		}
	}

	/**
	 * Load the get query object from a specified query file either by ID or name.
	 * @param session HTTP session
	 * @param rph Parameter handler bean.
	 * @param fileName name of file to use
	 * @param fileId file ID if specified load from an id.
	 * @param submitQuery whether the query is being submitted.
	 * @param forRunning whether the query is loaded for running.
	 * @return MessageItem for errors or null on success.
	 */
	protected final MessageItem loadQueryIntoSession(HttpSession session, AcRequestHandlerBean rph,
													 String fileName, String fileId,
													 boolean submitQuery, boolean forRunning)
	{
		// Load it
		AcGetQueryAdapter getQueryAdapter = new AcGetQueryAdapter();
		//   o Get query

		//   o If file exist get file name and available columns calls GetQuery.  If file does not exist then report
		// error.
		IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2();
		// Set the filters based on file name parameter
		if (fileId == null || fileId.trim().length() == 0)
		{
			// Do it by file name
			getQueryAdapter.setQueryFileName(fileName);
			getFileDetailsAdapter.setFileName(fileName);
		}
		else
		{
			// Do it by ID
			getQueryAdapter.setQueryFileId(fileId);
			getFileDetailsAdapter.setFileId(fileId);
		}
		getFileDetailsAdapter.setParameterHandler(rph);
		getFileDetailsAdapter.setResultDef(new String[] {"Name", "FileType", "Description"});
		// Execute the query.
		getFileDetailsAdapter.execute();
		// From here on, the name reported by the file-details lookup replaces the name passed in.
		// When the lookup was done by id, this is how the real name, and therefore its extension,
		// becomes known.
		fileName = getFileDetailsAdapter.getFileName();

		// query files use the latest version
		boolean useLatestVersions = isQueryFile(fileName);

		// Just set the file type
		getQueryAdapter.setFileType(getFileDetailsAdapter.getFileType());
		getQueryAdapter.setParameterHandler(rph);
		getQueryAdapter.getRequest().setGroupingEnabled(Boolean.TRUE);
		getQueryAdapter.getRequest().setSupportedQueryFeatures(SupportedQueryFeatures.UI_Version_2);
		// Only .dov query files ask for the latest info object. Any other file type, or a null
		// name from the lookup, keeps the specified version.
		getQueryAdapter.getRequest().setUseLatestInfoObject(useLatestVersions);
		getQueryAdapter.execute();

		// Check for errors
		MessageItem mi = getQueryAdapter.getErrorObj();

		Query query = getQueryAdapter.getQuery();

		// See if we got nothing back.
		if (	(query == null || null == query.getAvailableColumnList()) &&
				(mi == null) )
		{
			// Report the empty query
			mi = new MessageItem();
			mi.setKey("error.query.empty");
			mi.addArgument(fileName);
			return mi;
		}

		if (mi == null)
		{
			// Create a query bean to work with
			CreateQueryBean createQueryBean = new CreateQueryBean();
			createQueryBean.setForRunning(forRunning);
			createQueryBean.setDataSourceName(fileName);
			createQueryBean.setDataSourceID(fileId);
			createQueryBean.setSubmitQuery(submitQuery);
			createQueryBean.setTimeZoneName(rph.getUserInfoBeanFromSession().getTimezone().getID());

			// Retrieve the table parameter list from the session.
			TableParameterListBean tp = (TableParameterListBean)rph.getRequest().getSession().getAttribute("com.obvivio.beans.parameters.table.list");
			// The table parameter list is kept in the session, so it is shared across requests and
			// created only the first time.
			if (tp == null)
			{
				// Add in a new one assuming that we do not have it yet.
				tp = new TableParameterListBean();
				rph.getRequest().getSession().setAttribute("com.obvivio.beans.parameters.table.list", tp);
			}

			// Set up query info from the query returned.
			createQueryBean.setQueryDefinition(query, tp);

			// Set up default save properties, strip the extension

			String dataSourceName = StaticFuncs.stripFileExtension(fileName);
			// Get the file name without path
			String name = StaticFuncs.stripFolderName(dataSourceName, "/").trim();
			// Get the location name
			String folderName = StaticFuncs.getFolderFromFilename(fileName);
			createQueryBean.setQueryName(name);
			createQueryBean.setQueryLocation(folderName);
			createQueryBean.setDocumentName(name);
			createQueryBean.setDocumentLocation(folderName);
			createQueryBean.setJobName(name);
			// Selected a personal folder default and the browse directory for "Other" location button.
			createQueryBean.setOtherFolder(folderName);
			// New queries default to the personal folder location button, with the data source's
			// folder as the "Other" browse folder.
			createQueryBean.setLocationButton("personalFolder");

			// The description is copied only from .dov query files, and only when the details
			// lookup found the file.
			if (useLatestVersions && getFileDetailsAdapter.getFile() != null)
			{
				createQueryBean.setQueryDescription(getFileDetailsAdapter.getFile().getDescription());
			}

			// Store it in the session
			session.setAttribute(CREATEQUERYBEAN_KEY, createQueryBean);
		}

		return mi;
	}

	/**
	 * Check to see if this is a query file
	 * @param fileName name to check.
	 * @return true if the file name ends in .dov, false otherwise.
	 */
	private static boolean isQueryFile(String fileName)
	{
		boolean runLatestVersion = false;
		// Only enable versioning if we have a query file.
		if (fileName != null &&
			fileName.toLowerCase().endsWith(".dov"))
		{
			runLatestVersion = true;
		}
		return runLatestVersion;
	}

	/**
	 * Creates a correct file name using a folder and file name
	 * @param folderName
	 * @param fileName
	 * @return folderName + slash+fileName
	 */
	public static String createFileName(String folderName, String fileName)
	{
		// Append a "/"
		if ( (folderName != null) && (folderName.length() > 0) &&
			 (!folderName.endsWith("/")))
		{
			// Add "/"
			folderName += "/";
		}

		// Handle null folder name
		if (folderName == null)
		{
			// Returning here avoids prefixing "null". An empty folder gives the file name alone;
			// for example "a" and "b" give "a/b", and "a/" and "b" also give "a/b".
			return fileName;
		}

		return folderName + fileName;
	}

	/**
	 * Build a NewFile object representing the target file.
	 * @param createQueryBean the data source
	 * @return NewFile describing file to be created.
	 */
	private static NewFile buildNewFile(CreateQueryBean createQueryBean)
	{
		NewFile newFile =  createQueryBean.getNewFile();
		// This is a new NewFile filled field by field from the bean's file settings, and its name
		// comes from getNewFileName rather than from the template.
		NewFile file = new NewFile();
		file.setAccessType (newFile.getAccessType());
		file.setACL (newFile.getACL());
		file.setArchiveRule (newFile.getArchiveRule());
		file.setDescription (newFile.getDescription());
		file.setMaxVersions(newFile.getMaxVersions());
		file.setName (createQueryBean.getNewFileName());
		file.setReplaceExisting (newFile.getReplaceExisting());
		file.setVersioning(newFile.getVersioning());
		file.setVersionName(newFile.getVersionName());

		return file;
	}

	/**
	 * Create or submit a scheduled query job.
	 * @param createQueryBean
	 * @param rph
	 * @return Adapter used to create output job if needed for error handling.
	 */
	protected final AcSubmitQueryAdapter submitScheduledQuery(CreateQueryBean createQueryBean,
															  AcRequestHandlerBean rph)
	{
		String jobId = createQueryBean.getJobId();
		AcSubmitQueryAdapter jobProcessor = null;
		// With no job id, a new query job is submitted. Otherwise the existing job is updated to
		// the current version of the query.
		if (jobId == null)
		{
			//     o If job hasnt been submitted yet then call
			// SubmitQuery to submit it
			jobProcessor = new AcSubmitQueryAdapter();
			String dataSourceName  = createQueryBean.getDataSourceName();
			boolean runLatestVersion = isQueryFile(dataSourceName);
			jobProcessor.setRunLatestVersion(runLatestVersion);
		}
		else
		{
			//     o Else update the existing job with the
			// updated version of the query.
			AcUpdateScheduledQueryAdapter updateScheduledQuery = new AcUpdateScheduledQueryAdapter();
			jobProcessor = updateScheduledQuery;
			updateScheduledQuery.setJobId(jobId);
		}

		// Set up priority
		jobProcessor.setPriority(createQueryBean.getPriority());
		// Set up job name
		jobProcessor.setJobName(createQueryBean.getJobName());

		// Set up file input information from datasource
		jobProcessor.setInputFileName(createQueryBean.getDataSourceName());

		// Set up file creation information here.
		jobProcessor.setRequestedOutputFile(buildNewFile(createQueryBean));

		// Update filters from the create query filters
		ArrayOfFilterCriteria filterList = null;
		Query query = createQueryBean.getQuery();
		if (query != null)
		{
			filterList = query.getFilterList();
		}

		// The bean's filters are written into the query's filter list before getUpdatedQuery is
		// called, so the job carries the current filters.
		if (filterList != null)
		{
			// Get the array of criteria
			FilterCriteria[] filterCriteriaArray = createQueryBean.getFilters();
			// Set them here.
			filterList.setFilterCriteria(filterCriteriaArray);
		}

		// Get an updated query object.
		jobProcessor.setQuery(createQueryBean.getUpdatedQuery(rph));

		jobProcessor.setNotifyChannelsByName(createQueryBean.getNotifyChannelsByName());
		jobProcessor.setNotifyGroupsByName(createQueryBean.getNotifyGroupsByName());
		jobProcessor.setNotifyUsersByName(createQueryBean.getNotifyUsersByName());
		// Always set locale information here.

		UserInfoBean uib = rph.getUserInfoBeanFromSession();
		jobProcessor.setLocale(uib.getAcLocale());
		jobProcessor.setDatePattern(uib.getAcLocale().getDatePattern(DateFormat.SHORT));
		jobProcessor.setTimePattern(uib.getAcLocale().getTimePattern(DateFormat.SHORT));

		jobProcessor.setTimeZoneName(createQueryBean.getTimeZoneName());
		jobProcessor.setScheduleType(createQueryBean.getScheduleType());
		//  Pass in times and dates from the bean
		jobProcessor.setOnceDate(createQueryBean.getOnceDate());
		jobProcessor.setOnceTime(createQueryBean.getOnceTime());
		jobProcessor.setRecurringDay(createQueryBean.getRecurringDay());
		jobProcessor.setRecurringTime(createQueryBean.getRecurringTime());
		// Start and end dates are sent only when their "use" flags are set, and null otherwise.
		jobProcessor.setStartDate(createQueryBean.isUseStartDateTime() ?
								  createQueryBean.getStartDate() : null);
		jobProcessor.setEndDate(createQueryBean.isUseEndDateTime ()?
								createQueryBean.getEndDate() : null);

		// Set up parameter handler
		jobProcessor.setParameterHandler(rph);

		// Set the flag
		jobProcessor.setNotify(createQueryBean.isNotify());

		// normalize eXcel
		String format = createQueryBean.getNotificationAttachment();
		// The "excel" attachment value matches after trimming and ignoring case, and is sent as
		// ExcelData.
		if ("excel".equals(format.trim().toLowerCase()))
		{
			// Normalize to Excel format value
			format = "ExcelData";
		}
		jobProcessor.setNotificationAttachment(format);

		// Create the job here
		jobProcessor.execute();
		// return the proper object.
		return jobProcessor;
	}

	/**
	 * Method moveToPreviousTab moves backward from current tab
	 * to one prior.
	 * @param queryForm QueryActionForm to update
	 * @param displayTabs set(s) of tabs that are visible to user
	 */
	protected static void moveToPreviousTab (QueryActionForm queryForm, String[] displayTabs)
	{
		// Get on which tab load occurs
		String currentTab = queryForm.getLoadTab();

		// Go to previous tab
		for (int index=1; index < displayTabs.length; ++index)
		{
			// Check for current tab
			if (displayTabs[index].equals(currentTab))
			{
				// Found tab go back one
				queryForm.setLoadTab(displayTabs[index-1]);
			}
		}
	}

	/**
	 * Make sure a local date is valid
	 * @param inputLocale set properly on locale object
	 * @param formatIndex one of DateFormat.FULL to DateFormat.SHORT
	 * @param value value to convert to a date
	 * @return true or false value indicating a valid string
	 */
	public boolean isValidDateFormat(AcLocale inputLocale, int formatIndex, String value)
	{
		// for formatting using the specified locale.
		SimpleDateFormat df = (SimpleDateFormat)inputLocale.getDateInstance( formatIndex);
		DateFormatSymbols dfs = inputLocale.getDateFormatSymbols();
		df.setDateFormatSymbols(dfs);

		// Set the pattern from the native locale
		df.applyPattern(inputLocale.getDatePattern(formatIndex));
		// Strict about the format.
		try
		{
			// makes strict about input date string
			df.setLenient(false);
			// With lenient parsing off, out-of-range fields such as month 13 make parse throw
			// instead of rolling over into the next year.
			df.parse(value);
			// Success
			return true;
		}
		catch (Exception e)
		{
			// Fall through to fail
		}

		// failed to parse date string.
		return false;
	}

	/**
	 * Check to see if all date filters hold valid dates
	 * @param createQueryBean report specification object to check.
	 * @param uib User specific login information
	 * @return Error messages or null on success
	 */
	private MessageItem validateDateFilters(CreateQueryBean createQueryBean, UserInfoBean uib)
	{
		if (createQueryBean == null)
		{
			return null;
		}

		FilterCriteria[] filterArray = createQueryBean.getFilters();

		if (filterArray == null)
		{
			return null;
		}

		// check each filter to see how it responds
		ColumnDefinition[] columnDefinitions = createQueryBean.getColumnFilters();

		for (int index = 0; index < filterArray.length; ++index)
		{
			String filterName = filterArray[index].getName();
			// Get the column associated with the filter
			for (int index2=0; index2 < columnDefinitions.length; ++index2)
			{
				// See if this is column we need to check
				if (filterName.equalsIgnoreCase(columnDefinitions[index2].getName()) &&
					columnDefinitions[index2].getDataType().equals(DataType.Date))
				{
					AcLocale localeBean = uib.getAcLocale();
					// Get the operation on relevant filter criteria object
					String filterOperation = filterArray[index].getOperation();
					// Operators that take no comparable date value are skipped, and only the
					// others must parse as a short date in the user's locale.
					boolean checkDate = false;
					// Skip all data operators that do not require the use of a value
					if (!"LIKE".equalsIgnoreCase(filterOperation) &&
						!"NOT LIKE".equalsIgnoreCase(filterOperation) &&
						!"IS NULL".equalsIgnoreCase(filterOperation) &&
						!"IS NOT NULL".equalsIgnoreCase(filterOperation) &&
						!"IN".equalsIgnoreCase(filterOperation))
					{
						checkDate = true;
					}

					if (checkDate)
					{
						// The error carries the filter name, the rejected value and the expected
						// pattern, so the user can see the required short date format.
						if (!isValidDateFormat(localeBean, DateFormat.SHORT, filterArray[index].getValue()))
						{
							MessageItem mi = new MessageItem();
							mi.setKey("ERRMSG_INVALID_DATE_FILTER");
							mi.addArgument(filterName);
							mi.addArgument(filterArray[index].getValue());
							mi.addArgument(localeBean.getDatePattern(DateFormat.SHORT));
							// Return the message item to signify failure.
							return mi;
						}
					}

					// break from the loop
					break;
				}
			}
		}

		// No date filter errors
		return null;
	}

	/**
	 * Method moveToNextTab moves forward from current tab
	 * to next.
	 * @param queryForm QueryActionForm to update
	 * @param displayTabs set(s) of tabs that are visible to user
	 */
	protected static void moveToNextTab (QueryActionForm queryForm, String[] displayTabs)
	{
		// Get on which tab load occurs
		String tab = queryForm.getLoadTab();

		// Go to next tab
		for (int index=0; index+1 < displayTabs.length; ++index)
		{
			// Check for current tab
			if (displayTabs[index].equals(tab))
			{
				// Found tab go forward one
				queryForm.setLoadTab(displayTabs[index+1]);
			}
		}
	}

	/**
	 * Save the parameters on the
	 * particular tab so that we can
	 * retain it for display later.
	 * @param form
	 * @param queryBean
	 * @param rph parameter handler used to read request parameters.
	 * @return Message item for error conditions or null on success.
	 */
	protected static MessageItem saveFormToBean(QueryActionForm form, CreateQueryBean queryBean,
												AcRequestHandlerBean rph)
	{
		String tabName = form.getSaveTab();

		// When prompts are hidden, each tab keeps its existing prompt flags instead of reading the
		// form's unchecked boxes.
		boolean hidePrompt = Boolean.TRUE.equals(form.getHidePrompt());


		// switch on the tabName
		if ("schedule".equals(tabName))
		{
			queryBean.setJobName(form.getJobName());
			queryBean.setScheduleType(form.getScheduleType());
			queryBean.setOnceDate(form.getOnceDate());
			queryBean.setOnceTime(form.getOnceTime());
			queryBean.setRecurringDay(form.getRecurringDay());
			queryBean.setRecurringTime(form.getRecurringTime());
			queryBean.setUseStartDateTime(form.isUseStartDateTime());
			queryBean.setUseEndDateTime(form.isUseEndDateTime());
			queryBean.setStartDate(form.getStartDate());
			queryBean.setEndDate(form.getEndDate());
		}
		else if (TABNAME_CONTENT.equals(tabName))
		{
			queryBean.setSelectedColumnAsString(form.getSelectedColumns());
			queryBean.setOutputDistinctRowsOnly(form.isOutputDistinctRowsOnly());
			// Reset set dependent columns here
			queryBean.refreshGroups();
			queryBean.refreshSummaryColumns();
			queryBean.refreshSortColumns();
			// Only when prompts are not hidden
			if (!hidePrompt)
			{
				// Set the prompt operation
				queryBean.setPromptSelectColumnList(form.isContentPrompt());
			}
		}
		else if ("groups".equals(tabName))
		{
			HtmlTree groupTree = queryBean.getGroups();
			String selectedNode = form.getSelectedNode();
			if (selectedNode != null && selectedNode.trim().length() > 0)
			{
				// The selection changes only when the posted node differs from the last one shown.
				// This avoids clearing the current selection on an unrelated submit.
				if (!selectedNode.equals(form.getLastSelectedNode()))
				{
					// Find the newly selected node
					HtmlTreeNode node = groupTree.find(selectedNode);
					if (node != null)
					{
						// Selected the new node
						queryBean.setSelectedNode(node);
					}

					// Unselect the last node if it exists
					node = groupTree.find(form.getLastSelectedNode());
					if (node != null)
					{
						// Need to unselect this node
						node.setSelected(false);
					}
				}
			}

			// Only when prompts are not hidden
			if (!hidePrompt)
			{
				// Check the allow prompting
				queryBean.setAllowGroupingChangeAtRuntime(form.isAllowGroupingChangeAtRuntime());
			}
			queryBean.setSuppressDetailRows(form.isSuppressDetailRows());

			// Check for a node expansion
			String command = form.getTreeCommand();
			if ("toggle".equals(command))
			{
				String pathName = form.getTreePath();
				// Find corresponding path
				HtmlTreeNode node = groupTree.find(pathName);
				node.setOpened(!node.isOpened());
			}
			else if ("removeSelected".equals(command))
			{
				// Get the specified node and remove it from parent
				HtmlTreeNode node = queryBean.getSelectedNode();
				if (node != null)
				{
					HtmlTreeNode parentNode = node.getParentNode();
					if (parentNode != null)
					{
						// Remove the node from this
						// axes and also remove summarizing
						// columns from summary tab.
						node.setSelected(false);
						// Save old index
						int oldIndex = parentNode.getIndex(node);
						// Remove selected sort nodes
						parentNode.removeChild(node);

						// Select a nearby node here. First unselect selected node so no
						queryBean.setSelectedNode(null);
						// there will be one.
						if (0 == parentNode.getChildCount())
						{
							// Parent is no longer expandable
							parentNode.setExpandable(false);
							// Set this to be selected.
							queryBean.setSelectedNode(parentNode);
						}
						else
						{
							// Try to get closest to removed node.
							if (oldIndex >= parentNode.getChildCount())
							{
								// just get last item.
								oldIndex = parentNode.getChildCount() - 1;
							}
							// Selection moves to the sibling that now sits at the removed node's
							// position, or to the last child if the removed node was last. For
							// example, with three children, removing index 2 leaves two children,
							// so oldIndex 2 becomes 1.
							queryBean.setSelectedNode((HtmlTreeNode)parentNode.getChildList().get(oldIndex));
						}
					}
					queryBean.refreshSummaryColumns();
					queryBean.refreshSortColumns();
				}
			}
			else if ("moveSelectedUp".equals(command))
			{
				// Get the specified node and remove it from parent
				HtmlTreeNode node = queryBean.getSelectedNode();
				if (node != null)
				{
					// See if the node can move while on
					// the same branch
					HtmlTreeNode parentNode = node.getParentNode();
					if (parentNode != null)
					{
						// See if it moves on same parent
						if (!parentNode.moveUp(node))
						{
							// See if it moves to prior branch
							HtmlTreeNode previousNode = parentNode.getPreviousSibling();
							if (previousNode != null)
							{
								// Add to this previous
								parentNode.removeChild(node);
								// Check to see if we have orphaned the parent
								if (0 == parentNode.getChildCount())
								{
									// No children left, set to non expandable
									parentNode.setExpandable(false);
								}

								// An empty target sibling becomes expandable and opened before it
								// receives the node, so the moved node is visible in the tree
								// right away.
								if (0 == previousNode.getChildCount())
								{
									// Could be now a parent
									previousNode.setExpandable(true);
									previousNode.setOpened(true);
								}
								// Add as last child to new parent
								previousNode.addChild(node);
							}
						}
					}
				}
			}
			else if ("moveSelectedDown".equals(command))
			{
				// Get the specified node and remove it from parent
				HtmlTreeNode node = queryBean.getSelectedNode();
				if (node != null)
				{
					// See if the node can move while on
					// the same branch
					HtmlTreeNode parentNode = node.getParentNode();
					if (parentNode != null)
					{
						// See if it moves on same parent
						if (!parentNode.moveDown(node))
						{
							// See if it moves to next branch
							HtmlTreeNode nextNode = parentNode.getNextSibling();
							if (nextNode != null)
							{
								// Add to this next node
								parentNode.removeChild(node);
								// Check to see if we have orphaned the parent
								if (0 == parentNode.getChildCount())
								{
									// No children left, set to non expandable
									parentNode.setExpandable(false);
								}

								if (0 == nextNode.getChildCount())
								{
									// Could be now a parent
									nextNode.setExpandable(true);
									nextNode.setOpened(true);
								}

								// Add as first child to new next node
								nextNode.insertChildAfter(-1, node);
							}
						}
					}
				}
			}
			else if ("addToSelectedNode".equals(command))
			{
				// Retrieve the group names the user selected
				if (form.getAddToGroups() != null &&
					form.getAddToGroups().length > 0)
				{
					// Add it to the report elements
					queryBean.addGroup(form.getAddToGroups());
					// Clear list of selected items to do another select
					form.setAddToGroups(null);
					// Adjust aggregates here too
					queryBean.refreshSummaryColumns();
					queryBean.refreshSortColumns();
				}
			}
			// clear the tree path and command
			form.setTreeCommand(null);
			form.setTreePath(null);
		}
		else if ("summary".equals(tabName))
		{
			String[] summaryColumns = form.getSummaryColumns();

			// Save the summary column changes
			queryBean.updateSummaryColumns(summaryColumns);

			// Save the change to allow prompt here
			if (!hidePrompt)
			{
				// Save the change to allow prompt here
				queryBean.setAllowSummaryChangeAtRuntime(form.isAllowSummaryChangeAtRuntime());
			}
			queryBean.setShowRowCountsInTotal(form.isShowRowCountsInTotal());
		}
		else if (TABNAME_SORTING.equals(tabName))
		{
			// Save the prompt parameter needed
			// Only when prompts are not hidden
			if (!hidePrompt)
			{
				// Set the prompt as needed.
				queryBean.setPromptSortColumnList(form.isSortPrompt());
			}

			// Keep the sort names and orders.
			queryBean.setSortNameOrder(form.getName(), form.getSortOrder());

			// handle group information
			queryBean.updateGroupSortOrder (form.getGroupNodes());

			// Add a new column
			String newColumn = form.getSortNewColumn();
			if (newColumn != null && newColumn.trim().length() > 0)
			{
				queryBean.newSortColumn(newColumn, form.getSortNewSortOrder());
			}
		}
		else if (TABNAME_FILTERS.equals(tabName))
		{
			// Update parameters
			queryBean.setParameters(form.getParameters(), form.getHidePrompt());

			// stuff the filter settings back into the bean
			queryBean.setFilters(form.getFilters(), form.getHidePrompt());

			// Add a new column
			String newColumn = form.getFilterNewColumn();
			// A blank new-column field adds nothing. After an add, the operator resets to "=" and
			// the value is cleared for the next entry.
			if (newColumn != null && newColumn.trim().length() > 0)
			{
				queryBean.newFilterColumn (newColumn, form.getFilterNewOperator(),
										   form.getFilterNewValue(), form.isFilterNewPrompt());
				// clear values for next entry
				form.setFilterNewOperator("=");
				form.setFilterNewValue("");
			}
		}
		else if (TABNAME_FINISH.equals(tabName))
		{
			// Update output options.
			queryBean.setOutputFormat(form.getFormat());

			// Prompt for output options at run time flag
			if (!hidePrompt)
			{
				// Set the prompt as needed.
				queryBean.setPromptOutputFormat(form.isFormatPrompt());
			}

			queryBean.setQueryName (form.getQueryName());
			// Make sure that other folder is properly updated
			String otherFolder = rph.getParameter("otherFolder");
			// otherFolder is updated only when it is present in the request, so an absent field
			// keeps the earlier folder.
			if (otherFolder != null)
			{
				queryBean.setOtherFolder(otherFolder);
			}

			// Keep track of location button selected.
			queryBean.setLocationButton(form.getLocationButton());
			queryBean.setQueryLocation (form.getQueryLocation());
			queryBean.setQueryDescription(form.getDescription());
			// Set page header
			queryBean.setPageHeader(form.getPageHeader());
		}
		else if ("run.finish".equals(tabName))
		{
			// Update properties based on prompting operations
			if (Boolean.TRUE.equals(queryBean.getQuery().getPromptOutputFormat()))
			{
				// Allowed to prompt output format.
				queryBean.setOutputFormat(form.getFormat());
			}
			// handle document save operations
			queryBean.setDocumentSave(form.isDocumentSave());

			// update the current document properties
			queryBean.setDocumentName(form.getDocumentName());
			queryBean.setDocumentVersionName(form.getDocumentVersionName());
			queryBean.setDocumentOutputLocation(form.getDocumentOutputLocation());
			queryBean.setDocumentLocation(form.getDocumentLocation());

			// Set the flag
			queryBean.setNotify(form.isNotify());
			queryBean.setNotificationAttachment(form.getNotificationAttachment());

			// Only "replace", in any case, replaces the existing document; every other value
			// creates a new version.
			boolean replaceFile = "replace".equalsIgnoreCase(form.getDocumentVersioning());
			if (replaceFile)
			{
				queryBean.setDocumentReplaceExisting(true);
			}
			else
			{
				queryBean.setDocumentReplaceExisting(false);
			}
		}

		// No error returned
		return null;
	}

	/**
	 * Format the data necessary to load a form
	 * from the specifed query create bean.
	 * @param form HTML form to update
	 * @param queryBean this is used to provide the data for the form
	 * @param request
	 * @param localeBean set up with local information
	 */
	protected final void loadBeanToForm(QueryActionForm form, CreateQueryBean queryBean,
										HttpServletRequest request, UserInfoBean localeBean)
	{
		String tabName = form.getLoadTab();

		// switch on the tabName
		if ("schedule".equals(tabName))
		{
			form.setJobName(queryBean.getJobName());
			form.setScheduleType(queryBean.getScheduleType());

			form.setOnceDate(queryBean.getOnceDate());
			form.setOnceTime(queryBean.getOnceTime());
			form.setRecurringDay(queryBean.getRecurringDay());
			form.setRecurringTime(queryBean.getRecurringTime());
			form.setUseStartDateTime(queryBean.isUseStartDateTime());
			form.setUseEndDateTime(queryBean.isUseEndDateTime());
			form.setStartDate(queryBean.getStartDate());
			form.setEndDate(queryBean.getEndDate());
		}
		else if (TABNAME_CONTENT.equals(tabName))
		{
			// Save the prompt parameter needed
			form.setContentPrompt(queryBean.isPromptSelectColumnList());
			form.setSelectedColumns(queryBean.getSelectedColumnsAsString());
			form.setOutputDistinctRowsOnly(queryBean.isOutputDistinctRowsOnly());
		}
		else if ("groups".equals(tabName))
		{
			HtmlTree groupVector = queryBean.getGroups();
			HtmlTreeNode root = groupVector.getRoot();
			// The root name acts as a marker that setup has been done. This keeps image paths from
			// being prepended again on every request for the same tree.
			if ( null == root.getName() ||
				 !root.getName().equals("Groups--Root--Node"))
			{
				// Set up root node and image path here.
				root.setName("Groups--Root--Node");
				root.setOpened(true);
				root.setLabel(getResources(request).getMessage(
									   localeBean.getAcLocale().getJavaLocale(),
									   "query.create.groups.label.tree.group"));
				String imagePath = request.getContextPath() + "/";
				groupVector.prependImages(imagePath);
				groupVector.setSentinelRoot(false);
			}

			// Use this action for the node labels
			groupVector.setLabelProvider(this);

			// With no selection, the root is selected, so getPath below always has a node.
			if (queryBean.getSelectedNode() == null)
			{
				root.setSelected(true);
				// Set up default selection.
				queryBean.setSelectedNode(root);
			}
			// Set up selected information for display
			form.setSelectedNode(queryBean.getSelectedNode().getPath());
			// Reset selected for JSP
			form.setLastSelectedNode(form.getSelectedNode());

			form.setAllowGroupingChangeAtRuntime(queryBean.isAllowGroupingChangeAtRuntime());
			form.setSuppressDetailRows(queryBean.isSuppressDetailRows());
		}
		else if ("summary".equals(tabName))
		{
			// Load the current summary columns form
			form.setSummaryColumns(queryBean.getSummaryColumns());
			form.setAllowSummaryChangeAtRuntime(queryBean.isAllowSummaryChangeAtRuntime());
			form.setShowRowCountsInTotal(queryBean.isShowRowCountsInTotal());
		}
		else if (TABNAME_SORTING.equals(tabName))
		{
			// Save the prompt parameter needed
			form.setSortPrompt(queryBean.isPromptSortColumnList());

			// Provide access to columns
			request.setAttribute(SORTCOLUMNS_KEY, queryBean.getSortColumns());
			// Update ordering
			form.setGroupNodes(queryBean.getGroups().getRoot().getChildList());
		}
		else if (TABNAME_FILTERS.equals(tabName))
		{
			// save parameters and filters
			form.setParameters(queryBean.getParameters());
			form.setFilters(queryBean.getFilters());
			form.setPromptedFilterCount(Integer.valueOf(queryBean.getPromptedFilterCount()));
			// default is to prompt
			form.setFilterNewPrompt(true);
			// give access to the allowable filter operators
			request.setAttribute("com.obvivio.query.filterOperators",
								 queryBean.getFilterOperators());

			// Give access to parameters
			request.setAttribute(PARAMETERDEFINITIONS_KEY,
								 queryBean.getParameterDefinitions());

			// Display the new filter adding operations only if filters exist
			if ((queryBean.getColumnFilters().length > 0) &&
				(!queryBean.isForRunning() || form.getPromptedFilterCount().intValue() > 0))
			{
				// The add-filter controls are shown only when filterable columns exist, and when
				// running, only if at least one filter is prompted.
				request.setAttribute("customFiltersAvailable", "true");
			}
		}
		else if (TABNAME_FINISH.equals(tabName))
		{
			form.setFormat(queryBean.getOutputFormat());

			// Prompt for output options at run time flag
			form.setFormatPrompt(queryBean.isPromptOutputFormat());
			form.setQueryName (queryBean.getQueryName());
			form.setQueryLocation (queryBean.getQueryLocation());
			form.setDescription(queryBean.getQueryDescription());
			form.setPageHeader(queryBean.getPageHeader());
			// The overwrite flag is cleared on every display of finish, so a confirmation never
			// carries over to a later save.
			form.setQueryOverwrite("");

			// Keep track of the other folder.
			form.setOtherFolder(queryBean.getOtherFolder());
		}
		else if ("run.finish".equals(tabName))
		{
			// Set form data to change properties.
			form.setFormat(queryBean.getOutputFormat());
			form.setDocumentSave(queryBean.isDocumentSave());
			form.setDocumentName(queryBean.getDocumentName());
			form.setDocumentVersionName(queryBean.getDocumentVersionName());
			form.setDocumentOutputLocation(queryBean.getDocumentOutputLocation());
			form.setDocumentLocation(queryBean.getDocumentLocation());
			// The versioning option reads "replace" or "create", matching the values that
			// saveFormToBean reads back.
			form.setDocumentVersioning(queryBean.isDocumentReplaceExisting() ? "replace" :"create");

			form.setNotify(queryBean.isNotify());
			form.setNotificationAttachment(queryBean.getNotificationAttachment());

			// Provide formatted key string.
			request.setAttribute(AcCreateQueryAction.OUTPUTFORMATLABEL_KEY,
								 getOutputFormatLabelKey(queryBean.getOutputFormat()));
		}

		// Always set the selected column list
		form.setSelectedColumnList(queryBean.getSelectedColumns());
	}

	/**
	 * Get an output format label key.
	 * @param format
	 * @return key for label.
	 */
	public static String getOutputFormatLabelKey(String format)
	{
		// Run through lookup list for match
		for (int index=0; index < formatLabelKeys.length; ++index)
		{
			// Matching ignores case, and a null or unknown format falls back to the DHTML label
			// key.
			if (formatLabelKeys[index][0].equalsIgnoreCase(format))
			{
				// Found entry
				return formatLabelKeys[index][1];
			}
		}

		// return default key for DHTML
		return "query.create.finish.label.format.DHTML";
	}

	/////////////////////////////////////////////////
	// Page title
	/////////////////////////////////////////////////
	/**
	 * Method setPageTitle inserts the correct page title into the HTML page.
	 */
	protected final void setPageTitle (HttpServletRequest request, CreateQueryBean queryBean,
													 Locale locale)
	{
		// Retrieve name of report
		String query = queryBean.getDataSourceName();
		// A title is set only for a non-blank data source name. Running titles take priority over
		// the edit title for .dov files.
		if (query != null && !query.trim().equals(""))
		{
			String ext = StaticFuncs.getFileExtension(query);
			// Strip version number
			query = StaticFuncs.stripVersionNumber(query);
			// Strip pathname
			query = StaticFuncs.stripFolderName(query, "/");
			// Strip extension
			query = StaticFuncs.stripFileExtension(query);

			// Prepare message resource reference
			MessageResources resources = getResources(request);
			// Default title for creating a query
			String title = "query.create.title";
			if (queryBean.isForRunning())
			{
				// determine scheduling versus run now page
				if (queryBean.isSubmitQuery())
				{
					title = "query.submit.title";
				}
				else
				{
					title = "query.run.title";
				}
			}
			// make sure that if the query is an edit version
			else if (ext != null && ext.equalsIgnoreCase("dov"))
			{
				// Edit title only if the file ends in dov.
				title = "query.edit.title";
			}

			// Add title to page
			title = resources.getMessage(locale, title);
			request.setAttribute("TITLE",
								 MessageFormat.format (title, new Object[] {query}));
		}
	}

	/////////////////////////////////////////////////
	// Missing data source check
	/////////////////////////////////////////////////
	/**
	 * Method checkMissingSource checks to see if user did not specify any data source.
	 * @param queryBean object to check to see if to check for null.
	 *
	 * @param selectedQueryName obtained from request parameter audited here.
	 * @param queryFileId obtained from request parameter file ID.
	 * @return item item object with error information or NULL on success
	 */
	protected final MessageItem checkMissingSource(CreateQueryBean queryBean, String selectedQueryName, String queryFileId)
	{
		// See if this is the first time through the system.
		MessageItem item = null;
		// This error is raised only when there is no bean, no name and no id. Empty strings do not
		// count as missing.
		if (queryBean == null &&
			selectedQueryName == null &&
			queryFileId == null)
		{
			// Prepare message resource reference
			MessageResources resources = getResources(currentRequest.get());
			String message = resources.getMessage("query.error.missing");
			// report error
			item = new MessageItem();
			item.setMessage(message);
		}

		// Test passed
		return item;
	}

	/**
	 * Method getLabel generates an HTML representation of a group tree node.
	 *
	 * @param control HtmlTreeNode to be labeled
	 * @param protectedName name of the tree control
	 * @return html rep.
	 */
	@Override
	public String getLabel(Object control, String protectedName)
	{
		// Provides line by line information on individual tree nodes
		HtmlTreeNode node = (HtmlTreeNode)control;
		// In MessageFormat, doubled single quotes produce one literal quote, so the JavaScript
		// string arguments end up single-quoted. Placeholder {4} is form-encoded for the id, while
		// {1} and {3} are JavaScript-encoded.
		String nodeHtmlFormat =
			"\t<TD id=\"cellLabel.{4}\" nowrap=nowrap {2}\n" +
			"\t\tonClick=\"treeOnClick(''{1}'',this,''{3}'',event);\"\n" +
			"\t\tondblClick=\"treeOnDoubleClick(''{1}'',this,''{3}'',event);\">{0}</TD>";

		// Encode for JavaScript and get label
		StringBuffer label = new StringBuffer();
		// Top-level group nodes (depth 1) are prefixed with a level label. The child index plus
		// one means the first group reads as level 1.
		if (node.getDepth() == 1)
		{
			// use grouping level name.
			label.append(getResources(currentRequest.get()).getMessage("query.create.groups.label.level",
												String.valueOf(node.getParent().getIndex(node) + 1)));
		}
		// use the node label for everything else.
		label.append(StaticFuncs.htmlEncode(node.getLabel()));

		// Create the HTML node to return.
		return new MessageFormat(nodeHtmlFormat)
				.format(new Object[]{label.toString(),
				StaticFuncs.jsEncode(protectedName),
				node.isSelected() ?
				"class='treeControlSelectedItem'" :
				"class='treeControlItem'",
				StaticFuncs.jsEncode(node.getName()),
				// Need to encode the name for use on a form.
				StaticFuncs.formValueEncode(protectedName)});
	}
}
