/*
 * Handles a Struts request to run or schedule a report file. It first resolves the user and portal
 * session and the target file, fills the session-held SubmitJobActionForm from request parameters,
 * and loads the report's parameter definitions from the report service or an adapter. Then it does
 * one of three things: shows the parameter and schedule page again, submits a scheduled ("async")
 * job through AcSubmitJobAdapter, or runs the report immediately ("sync") through executeReport
 * and forwards to a viewer URL. Form flags (postback, already-retrieved parameters, invokeSubmit,
 * changed parameter names) carry state between posts. Session attributes carry data between
 * requests: the table parameter list bean, per-window parameter maps, parameter definitions and
 * ESS viewer handlers. When the jsonResponse parameter is "true", errors and some successes are
 * written as a small JSON body and execute returns a null forward.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.TableParameterListBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SubmitJobActionForm;
import com.obvivio.activeportal.idapiadapter.AcExecuteReportAdapter;
import com.obvivio.activeportal.idapiadapter.AcGetFileACLAdapter;
import com.obvivio.activeportal.idapiadapter.AcGetReportParametersAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSubmitJobAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.skin.SkinManager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.activeportal.skin.config.AccessType;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.activeportal.utils.Parameter;
import com.obvivio.common.license.ActuLicenseException;
import com.obvivio.common.util.AcLocale;
import com.obvivio.common.util.DocumentConversionManager;
import com.obvivio.common.util.DocumentConversions;
import com.obvivio.common.util.ExceptionUtil;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.ReportPDsInSession;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.ESSViewerHandler;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.parameter.ReportParameterUtil;
import com.obvivio.reportapi.engine.ReportParameterValue;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.reportcast.common.AcConstants;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.activeportal.idapiadapter.AcGetVolumePropertiesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.reportservice.ConversionUtil;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;
import com.obvivio.reportservice.ServerSoapFault;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.ArrayOfRecord;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.ExecuteReportResponse;
import com.obvivio.schemas.ExecuteReportStatus;
import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.FieldValue;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFileACLResponse;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.GetVolumePropertiesResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterDefinitionControlType;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Record;
import com.obvivio.schemas.SelectFilesResponse;
import com.obvivio.schemas.SubmitJobResponse;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.axis.AxisFault;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Helpers called here but not defined in this class, such as commonActionOperations,
 * resolveErrorForward, getRedirectURL, getRedirectParam, setRedirectAttributes, errorForward,
 * isReservedParameter, isNotDocumentFormat and getReservedParameterValueFromSelf, come from
 * AcJobAction or its ancestors.
 */
public class AcSubmitJobAction extends AcJobAction {
	/**
	 * Class used to do AcSubmitJob
	 */
	public static final String FORMAT = "__format";
	/**
	 * One logger is shared by all instances. It records parameter names at info level and
	 * report-service failures at severe level.
	 */
	private static Logger logger = Logger.getLogger(AcSubmitJobAction.class
			.getName());

	/**
	 * Constructor of the object.
	 */
	public AcSubmitJobAction() {
		super();
	}

	/**
	 * The execute method is the AcActivePortal implementation of this
	 * Struts-specific method. The base of a Struts application is divided into
	 * Actions and Forms. Actions serve as an extension point that provide the
	 * application some controller logic.
	 * 
	 * @param mapping
	 *            The ActionMapping used to select this instance.
	 * @param form
	 *            The optional ActionForm bean for this request (if any).
	 * @param request
	 *            The HTTP request we are processing.
	 * @param response
	 *            The httpresponse we are creating.
	 * @return Returns an instance of ActionForward.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		// AcRequestHandlerBean holds the JavaBeans for this request,
		// selected locale, current and session user information associated
		// with this request.
		ActionForward forward = null;
		// The handler bean wraps this request and response. Most exit paths below call release()
		// on it before returning.
		AcRequestHandlerBean handlerBean;
		handlerBean = new AcRequestHandlerBean();
		handlerBean.setRequest(request);
		handlerBean.setResponse(response);

		// The mapping must supply a SubmitJobActionForm. A missing form is a configuration error,
		// so the bean is released and a ServletException is thrown instead of forwarding.
		SubmitJobActionForm myForm = (SubmitJobActionForm) form;
		if (myForm == null) {
			handlerBean.release();
			throw new ServletException("form is null");
		}

		String errorForward = null;
		// When this is "true", error and success outcomes are written as JSON by writeJsonResponse
		// and execute returns null, so Struts does not forward anywhere.
		String json_resp = request.getParameter("jsonResponse");

		String theiPortalID = null;
		// The user bean is looked up first on the handler bean. If there is none, the portal id
		// comes from the "iPortalID" parameter or, when that is empty, from the form, and that id
		// is used to find an existing bean.
		UserInfoBean userInfoBean = handlerBean.getCurrentUserInfoBean();

		if (userInfoBean != null) {
			theiPortalID = userInfoBean.getIportalid();
		} else {
			theiPortalID = handlerBean.getParameter("iPortalID");
			if (theiPortalID == null || theiPortalID.length() == 0)
				theiPortalID = myForm.getIPortalID();

			// check for a pre-existing UserInfoBean for the iportal id
			userInfoBean = handlerBean.findUserInfoBean(theiPortalID);
			if (userInfoBean != null) {
				handlerBean.setCurrentUserInfoBean(userInfoBean);
			}
		}
		// The Java locale is put in the session so later pages of this flow can read it without
		// the handler bean.
		request.getSession().setAttribute("javaLocaleObj",
				handlerBean.getJavaLocale());

		// If no portal session exists for the id, commonActionOperations gets a chance to
		// establish one. A non-null result from it is a forward name and is returned unchanged.
		// Otherwise the lookup is retried with the id of the user bean it set as current.
		iPortalSession ips = IPortalAuth.getiPortalSessionFromID(
				new HttpRequestParamHandler(handlerBean), theiPortalID);
		if (ips == null) {
			String commonActionResult = commonActionOperations(handlerBean,
					response);

			if (commonActionResult != null) {
				handlerBean.release();
				return mapping.findForward(commonActionResult);
			}
			UserInfoBean uibean = handlerBean.getCurrentUserInfoBean();
			theiPortalID = uibean.getIportalid();

			ips = IPortalAuth.getiPortalSessionFromID(
					new HttpRequestParamHandler(handlerBean), theiPortalID);
		}

		// The default "-1" never equals "save_as", so tab selection for the save-as subpage
		// happens only when the request asks for it.
		String gotoPage = handlerBean.getParameterFromHttpRequest("__subPage",
				"-1");
		// To save time, only get the file id if necessary
		String fileName = handlerBean.getParameterFromHttpRequest(
				"__executablename", null);
		String fileId = null;
		handlerBean.getParameter("__locale");
		// The raw output format from the request is kept here and passed to executeReport, which
		// prefers it over the form's reserved "__format" value.
		String outputFormat = handlerBean.getParameter(FORMAT);
		UserInfoBean ubean = handlerBean.getCurrentUserInfoBean();

		// Only enterprise sessions go through skin, priority, executable-id and notification
		// handling. Other sessions skip straight to the form cache check.
		if (ips.isEnterprise()) {
			String skinName = ubean.getSkinName();
			SkinManager sm = SkinManagerEx.getInstance(request);
			AccessType at = sm.getSkinAccess(skinName);
			String type;
			if (at != null) {
				type = at.getSkinType();
			} else {
				type = sm.getDefaultSkin().getType();
			}
			if (type == null)
				type = sm.getSkinTypeFromSkinName(skinName);
			// A tree-view skin inside a frame returns the input page at once, before any form
			// state is changed.
			boolean isTreeView = "treeview".equalsIgnoreCase(type);
			boolean isFramed = "true".equals(handlerBean
					.getParameterFromHttpRequest("doframe", null));
			if (isTreeView && isFramed) {
				handlerBean.release();
				return new ActionForward(mapping.getInput());
			}
			myForm.setAllowChangingPriority(ubean.getFeatureOptionsBean()
					.isJobPrioritySubfeature());
			// An executable id is resolved to a file name only when no name was given.
			// Utility.getAbsoluteFileNameFromID reports failure through the "__ERROR__MESSAGE"
			// request attribute, so that attribute is checked right after the call.
			fileId = handlerBean.getParameter("__executableid");
			if ((fileName == null) && (fileId != null)) {
				fileName = Utility.getAbsoluteFileNameFromID(fileId,
						handlerBean);
				MessageItem m = (MessageItem) request
						.getAttribute("__ERROR__MESSAGE");

				if (m != null) {

					if ("true".equalsIgnoreCase(json_resp)) {
						writeJsonResponse(response, m);
						return null;
					}
					errorForward = resolveErrorForward(request, m);
					return mapping.findForward(errorForward);
				}

			}
			myForm.setNotificationSupported(ubean.getFeatureOptionsBean()
					.isSelfNotificationWithAttachmentSubfeature());
		}
		// If fileName differs from the one cached in the form, the
		// parameters have to be retrieved again.
		if (fileName == null || !fileName.equalsIgnoreCase(myForm
				.getInputfile())) {

			// Clearing this flag makes the later blocks call loadReportParameters again for the
			// new file instead of reusing definitions cached in the form.
			myForm.setIsAlreadyRetrievedParameter(false);
			if (fileName == null) {
				fileName = myForm.getInputfile();
			}
		}
		// "__from" selects special routing: "uploader" returns to the uploader page and
		// "requestPage" changes how invokeSubmit is handled further down.
		String from = handlerBean.getParameter("__from");
		if (ips.isEnterprise()) { // for enterprise subfeatures
			// no file is specified -do nothing
			if (fileName == null) {

				handlerBean.release();
				// if it is uploader, just go to uploader page.
				if ("uploader".equalsIgnoreCase(from)) {
					return mapping.findForward("uploader");
				} else {
					return new ActionForward(mapping.getInput());
				}
			}

			// Query files are not run here. ".dov" goes to the "query" forward and ".dox" goes to
			// "createquery". The version suffix is stripped first so a versioned name still
			// matches its extension.
			String shortFileName = StaticFuncs.stripVersionNumber(fileName);
			if (shortFileName.toLowerCase().endsWith(".dov")) {
				handlerBean.release();
				return mapping.findForward("query");
			} else if (shortFileName.toLowerCase().endsWith(".dox")) {
				handlerBean.release();
				return mapping.findForward("createquery");
			}

			// Sets the conversion format, conversion options and notification types on the form
			// before the first-visit initialisation below reads them.
			prepareConversion(request, handlerBean, form, fileName,
					StaticFuncs.getFileExtension(fileName));
		}

		// Decode from UTF-8 only when not posted back by the JSAPI parameter
		// page
		if (!myForm.isUsingJSAPIParameterPage()
				&& !"updloader".equalsIgnoreCase(from))
			myForm.fixUTF8();

		// save input file first
		if (fileName != null)
			myForm.setInputfile(fileName, true);

		// First-visit initialisation. On the first post to this form, and never for JSON calls,
		// the form is cleared and filled from the request. Later posts skip this block, so the
		// values the user edited on the page are kept.
		if (!myForm.isPostback() && !"true".equalsIgnoreCase(json_resp)) {
			myForm.setPostback(true);
			myForm.clear();
			myForm.setExecutableID(fileId);// set the file id here
			if (fileName != null) {
				// set possible output types for this kind of file.
				initOutputTypes(handlerBean, myForm, fileName);
			}

			// Copies job, schedule, output, archive and notification settings from request
			// parameters into the form. Its MessageItem result is not examined here.
			populateFormFromRequest(handlerBean, myForm);

			// setupConversionOptions decides whether output format conversion is offered and, for
			// ROV files, resolves the dependent executable. Its error is reported only after the
			// notification defaults below have been applied.
			if (ips.isEnterprise()) {
				MessageItem m = setupConversionOptions(handlerBean, myForm);

				// The default comes from the user's e-mail preferences (success or failure). An
				// explicit "notify" parameter overrides it through Boolean.parseBoolean, so any
				// value other than a case-insensitive "true", such as "yes", turns notification
				// off.
				String notify = handlerBean.getParameter("notify");
				boolean isSuccess = ubean.isEmailForSuccess();
				boolean isFailure = ubean.isEmailForFailure();
				boolean bNotify = isSuccess || isFailure;
				if (notify != null) {
					bNotify = Boolean.parseBoolean(notify);
				}
				myForm.setNotify(bNotify);
				// The attachment format is set only when the user property "attachdoc" parses as
				// true. A blank "notificationAttachment" parameter falls back to the first
				// notification type on the form.
				boolean bDocfile = Boolean.valueOf(ubean
						.getProperty("attachdoc"));
				if (bDocfile) {
					String notificationAttachment = "";
					if (myForm.isNotificationListSupported()
							&& !myForm.isDisableEmailNotification()) {
						notificationAttachment = handlerBean
								.getParameter("notificationAttachment");
						if (notificationAttachment == null
								|| notificationAttachment.trim().length() <= 0)
							notificationAttachment = myForm
									.getNotificationTypes()[0];
					}
					myForm.setNotificationAttachment(notificationAttachment);
				}

				// A conversion setup error sends the user back to the input page with the message
				// in "__ERROR__MESSAGE". It does not go to the error forward.
				if (m != null) {
					request.setAttribute("__ERROR__MESSAGE", m);
					handlerBean.release();
					return new ActionForward(mapping.getInput());
				}
			}

		}

		// JSAPI-posted values are decoded before the required-parameter check and before any
		// parameter is used.
		setJSAPIParameterValuesToForm(handlerBean, myForm);
		MessageItem m;
		// At least one of __executablename, inputfile, __executableid or __report must be present.
		// Otherwise the request ends with an error, as JSON or through the error forward.
		if ((m = checkRequiredParameters(handlerBean)) != null) {
			handlerBean.release();

			if ("true".equalsIgnoreCase(json_resp)) {
				writeJsonResponse(response, m);
				return null;
			}

			errorForward = resolveErrorForward(request, m);
			return mapping.findForward(errorForward);

		}
		// SOI files are treated as not viewable. This changes the title and breadcrumb wording
		// from the immediate form to the immediate-view form.
		boolean bViewable = true;
		String ext = StaticFuncs.getFileExtension(fileName);
		if (Utility.isSOI(ext)) {
			bViewable = false;
		}

		// Output types may still be unset when the first-visit block was skipped, so they are
		// filled in lazily here.
		if (myForm.getOutputType() == null) {
			initOutputTypes(handlerBean, myForm, fileName);
		}
		// Stores a "breadcrumbs" request attribute with one link per folder of the input file.
		setBreadcrumbs(handlerBean, response, myForm.getInputfile(), myForm
				.getInputfile(), bViewable);
		String title;
		String inputFile = myForm.getInputfile();
		String jobType = myForm.getJobType();
		String saveOutput = myForm.getStringSaveOutput();
		boolean viewable = bViewable;

		// The version indicator reads either as the file's explicit version or as "latest version"
		// and is placed into the page title.
		String version = StaticFuncs.getVersionFromFilename(inputFile);
		if (version != null && version.length() != 0) {
			version = getResources(handlerBean.getRequest()).getMessage(
					handlerBean.getJavaLocale(), "INDICATOR_VERSION", version);
		} else {
			version = getResources(handlerBean.getRequest()).getMessage(
					handlerBean.getJavaLocale(), "INDICATOR_LATEST_VERSION");
		}

		String key;
		key = null;
		// Title key choice: async gives SCHEDULED; sync with saved output gives SYNCPERSIST; sync
		// without saved output gives IMMEDIATE. For a file that is not viewable, the check below
		// replaces any non-async key with IMMEDIATE_VIEW.
		if (jobType.equalsIgnoreCase("async")) {
			key = "INDICATOR_TOP_SCHEDULED";
		} else if (jobType.equalsIgnoreCase("sync")
				&& saveOutput.equalsIgnoreCase("true")) {
			key = "INDICATOR_TOP_SYNCPERSIST";
		} else if (jobType.equalsIgnoreCase("sync")
				&& saveOutput.equalsIgnoreCase("false")) {
			key = "INDICATOR_TOP_IMMEDIATE";
		}
		if (!viewable) {
			if (jobType.equalsIgnoreCase("async")) {
				key = "INDICATOR_TOP_SCHEDULED";
			} else {
				key = "INDICATOR_TOP_IMMEDIATE_VIEW";
			}
		}
		// The title uses the bare file name with version, folder and extension removed,
		// HTML-encoded because the title is written into a page.
		String fn = StaticFuncs.stripFileExtension(StaticFuncs
				.stripFolderName(StaticFuncs.stripVersionNumber(inputFile), "/"));
		fn = StaticFuncs.htmlEncode(fn);

		title = getResources(handlerBean.getRequest()).getMessage(
				handlerBean.getJavaLocale(), key, fn, version);
		handlerBean.getRequest().setAttribute("TITLE", title);
		// Parameters are loaded once per file. A request that already says invokeSubmit=true goes
		// straight to submission and skips this load.
		if (!myForm.isAlreadyRetrievedParameters()
				&& !myForm.getInvokeSubmit().equalsIgnoreCase("true")) {
			if ((m = loadReportParameters(request, handlerBean, myForm,
					fileName, ext, true)) != null) {
				request.setAttribute("__ERROR__MESSAGE", m);
				handlerBean.release();

				if ("true".equalsIgnoreCase(json_resp)) {
					writeJsonResponse(response, m);
					return null;
				}

				errorForward = resolveErrorForward(request, m);
				return mapping.findForward(errorForward);

			}

			// For an immediate run that saves no output, the parameter page is skipped when every
			// definition is hidden or there are no definitions. In the hidden case "__closeWindow"
			// is also set for the page.
			boolean noReParaFlag = myForm.getStringSaveOutput()
					.equalsIgnoreCase("false")
					&& myForm.getJobType().equalsIgnoreCase("sync");
			if (noReParaFlag) {
				// respect the parameters' visibility
				if (myForm.getParameterDefinitions() != null
						&& !isVisibleParameterPresent(myForm
								.getParameterDefinitions())) {
					myForm.setInvokeSubmit("true");
					request.setAttribute("__closeWindow", "true");
				}
				if (myForm.getParameterDefinitions() == null) {
					myForm.setInvokeSubmit("true");
				}
			}

			// Data mart files need the volume's resource folder. It is fetched once and then
			// cached on the form, because this branch runs only while the folder is still null.
			if (StaticFuncs.isDataMartFile(ext)
					&& myForm.getResourceFolder() == null) {
				AcGetVolumePropertiesAdapter adapter = new AcGetVolumePropertiesAdapter();
				adapter.setParameterHandler(handlerBean);
				GetVolumePropertiesResponse res = (GetVolumePropertiesResponse) adapter
						.execute();
				if (res == null) {
					MessageItem mytemp;
					mytemp = adapter.getErrorObj();
					request.setAttribute("__ERROR__MESSAGE", mytemp);

					handlerBean.release();

					if ("true".equalsIgnoreCase(json_resp)) {
						writeJsonResponse(response, mytemp);
						return null;
					}

					errorForward = resolveErrorForward(request, mytemp);

					return mapping.findForward(errorForward);
				}
				myForm.setResourceFolder(adapter.getResourceFolder());
			}

		}
		// invokeSubmit="true" usually means "submit now". The exception is a post from the request
		// page whose parameters have not been loaded yet: the page is shown again, loaded values
		// must not overwrite the posted ones (setParaValues=false), and the form rebuilds its
		// parameter values itself.
		boolean invoked = false;
		boolean setParaValues = true;
		boolean showParamPage;
		if ("true".equalsIgnoreCase(myForm.getInvokeSubmit())) {
			invoked = true;
			if ("requestPage".equalsIgnoreCase(from)
					&& !myForm.isAlreadyRetrievedParameters()) {
				showParamPage = true;
				setParaValues = false;
				myForm.setParameterValues();
			} else {
				showParamPage = false;
			}
		} else {
			showParamPage = true;
		}
		// The forward defaults to the input page. The cascading pick-list code below may switch it
		// to the error page path.
		String myForward = mapping.getInput();

		if (showParamPage) {
			if (!invoked) {
				myForm.setInvokeSubmit("false");
			}
			String selectedTab = myForm.getSelectedTab();
			boolean bVisible = true;
			// Inside this block showParamPage is true, so the load runs whenever the parameters
			// have not been retrieved for this file yet.
			if (!myForm.isAlreadyRetrievedParameters()
					&& (myForm.getParameterDefinitions() == null || showParamPage)) {
				if ((m = loadReportParameters(request, handlerBean, myForm,
						fileName, ext, setParaValues)) != null) {
					request.setAttribute("__ERROR__MESSAGE", m);
					handlerBean.release();

					if ("true".equalsIgnoreCase(json_resp)) {
						writeJsonResponse(response, m);
						return null;
					}

					errorForward = resolveErrorForward(request, m);
					return mapping.findForward(errorForward);

				}
				// If definitions were already cached, bVisible stays true and a non-enterprise
				// session still shows the page.
				bVisible = isVisibleParameterPresent(myForm
						.getParameterDefinitions());
			}
			// A non-enterprise session with no parameters, or with only hidden ones, switches to
			// direct submission. invokeSubmit="true" then lets the check after this block fall
			// through to the job code.
			if (!ips.isEnterprise()
					&& (myForm.getParameterDefinitions() == null || !bVisible)) {
				// if no parameters, directly use submit job
				myForm.setInvokeSubmit("true");
			} else {
				// handle chained parameters
				if (myForm.getChangedParamterName() != null
						&& !myForm.getChangedParamterName().equals("")) {
					// A parameter changed on the page, so its cascading children get new pick
					// lists. The changed name is cleared afterwards so the next post does not
					// repeat the refresh.
					MessageItem m2;
					if ((m2 = populateRootParameterPickLists(request,
							handlerBean, form, fileName)) != null) {
						request.setAttribute("__ERROR__MESSAGE", m2);
						m2.setRedirectURL(request.getContextPath() + myForward);
						myForward = mapping.findForward("error").getPath(); // goto
						// error
					}
					myForm.setchangedParamterName("");
				}

				// handle chained conversion options
				if (myForm.getJobType().equalsIgnoreCase("async")
						&& myForm.getChangedConversionOptions() != null
						&& !myForm.getChangedConversionOptions().equals("")) {
					// Cascading conversion options are refreshed only for scheduled jobs, and the
					// changed option name is cleared after use.
					MessageItem m2;
					if ((m2 = populateCascadingConversion(request,
							handlerBean, form, fileName, ext)) != null) {
						request.setAttribute("__ERROR__MESSAGE", m2);
						myForward = mapping.findForward("error").getPath(); // goto
						// error
					}
					myForm.setChangedConversionOptions("");
				}
				// True when the form holds both definitions and values. For a sync job opened on
				// the "save_as" subpage it picks tab "1", otherwise tab "0".
				boolean bAultosuggestParameterPickList = false;
				if (form != null) {
					ParameterDefinition[] defs = myForm
							.getParameterDefinitions();
					ParameterValue[] paras = myForm.getParameters();
					if (defs != null && defs.length > 0 && paras != null
							&& paras.length > 0) {
						bAultosuggestParameterPickList = true;
					}
				}

				if ("save_as".equalsIgnoreCase(gotoPage)
						&& myForm.getJobType().equalsIgnoreCase("sync")) {
					if (bAultosuggestParameterPickList) {
						selectedTab = "1";
					} else {
						selectedTab = "0"; // set selected tab ...
					}
				}

				myForm.setSelectedTab(selectedTab);

				// These request attributes are the values the input page renders for scheduling,
				// output saving, version keeping and the selected tab.
				request.setAttribute("scheduleType", myForm.getScheduleType());
				request.setAttribute("useStartDate", myForm
						.getStringUseStartDateTime());
				request.setAttribute("useEndDate",
						myForm.getStringUseEndDateTime());
				request.setAttribute("saveOutput", String.valueOf(myForm
						.isSaveOutput()));
				request.setAttribute("keep", myForm.getStringKeep());
				request.setAttribute("ifExist", myForm.getIfExists());
				request.setAttribute("folderType", myForm.getFolderType());
				request.setAttribute("absFolder", myForm.getAbsFolder());
				request.setAttribute("recurringDayList",
						SubmitJobActionForm.recurringDayList);
				request.setAttribute("jobType", myForm.getJobType());
				request.setAttribute("__saveOutput", myForm.getStringSaveOutput());
				request.setAttribute("__executableName", fileName);

				request.setAttribute("selectedTab", selectedTab);

				// The bean is released only in this branch. The non-enterprise shortcut above
				// reaches submission without releasing it here.
				handlerBean.release();
			}
		}
		// Anything other than invokeSubmit="true" redisplays the page, or the uploader page when
		// the request came from it.
		if (!myForm.getInvokeSubmit().equalsIgnoreCase("true")) {
			if ("uploader".equalsIgnoreCase(from)) {
				return mapping.findForward("uploader");
			} else {
				return new ActionForward(myForward);
			}
		}

		// The definitions and values are saved in the session only when both are present.
		if (myForm.getParameterDefinitions() != null
				&& myForm.getParameters() != null) {
			request.getSession().setAttribute("parameterDefinitions",
					myForm.getParameterDefinitions());
			request.getSession().setAttribute("parameters",
					myForm.getParameters());
		}

		if (myForm.getJobType().equalsIgnoreCase("async")) {

			// by default the user is always notified
			String notifierArray[] = myForm.getNotifyUsersByName();
			// The submitting user is always added to the notification list for the call. Example:
			// ["ann","bob"] becomes ["ann","bob",<own user id>]. The original array is restored on
			// the form after the call, so the page keeps showing only the user's own choices.
			String usersName0[] = null;
			if ((notifierArray != null) && (notifierArray.length > 0)) {
				String tempList[] = new String[notifierArray.length + 1];
				for (int i = 0; i < notifierArray.length; i++)
					tempList[i] = notifierArray[i];
				tempList[notifierArray.length] = ubean.getUserid();
				usersName0 = tempList;
			} else {
				String tempList[] = new String[1];
				tempList[0] = ubean.getUserid();
				usersName0 = tempList;
			}
			myForm.setNotifyUsersByName(usersName0);

			// The adapter reads job settings from the form and request data from the handler bean.
			// A null response means failure, and the error is read from getErrorObj.
			AcSubmitJobAdapter submit = new AcSubmitJobAdapter();

			submit.setParameterHandler(handlerBean);
			submit.setActionForm(form);
			SubmitJobResponse respond;
			MessageItem errorObj;
			if ((respond = (SubmitJobResponse) submit.execute()) == null) {
				errorObj = submit.getErrorObj();
			} else {
				// The returned job id is exposed as a request attribute for the success page.
				request.setAttribute("jobId", respond.getJobId());
				errorObj = null;
			}
			myForm.setNotifyUsersByName(notifierArray);
			if (errorObj != null) {
				handlerBean.release();

				if ("true".equalsIgnoreCase(json_resp)) {
					writeJsonResponse(response, errorObj);
					return null;
				}

				errorForward = resolveErrorForward(request, errorObj);

				return mapping.findForward(errorForward); // error
			}
			request.setAttribute("jobName", myForm.getJobName());
			request.setAttribute("inputFile", myForm.getInputfile());
			request.setAttribute("scheduleType", myForm.getScheduleType());
			// handle whether to goto another URL or main page
			String redirectURL = getRedirectURL(handlerBean, false);
			handlerBean.release();
			if (redirectURL == null) {

				if ("true".equalsIgnoreCase(json_resp)) {
					writeJsonResponse(response, errorObj);
					return null;
				}
				return mapping.findForward("success");
			} else {
				return mapping.findForward("goto");
			}
		} else if (myForm.getJobType().equalsIgnoreCase("sync")) {
			// for VTF output type with header at the 1st page,

			boolean vtfFlag = myForm.getInputfile().endsWith(".vtf")
					&& !("true".equalsIgnoreCase(myForm.getInvokeSubmit()));

			// Builds a "/servlet" path for the .vtf input and a new form with only the
			// saved-output settings, both as request attributes for the input page. Example:
			// ifExists "create" with three versions becomes "create3", the same form that
			// populateFormFromRequest parses back into a version count.
			if (vtfFlag) {
				UserInfoBean ubean2 = handlerBean.getUserInfoBeanFromSession();
				FileType af = StaticFuncs.getFileType(myForm.getInputfile(),
						ubean2.getServerurl(), ubean2.getVolume(), ubean2
								.getAuthid(), handlerBean.getAcLocale());
				StringBuffer sbUrl = new StringBuffer("/servlet");
				sbUrl.append(pathEncoder(myForm.getInputfile()));

				SubmitJobActionForm fm = new SubmitJobActionForm();
				fm.setSaveOutput(myForm.isSaveOutput());

				fm.setParameters(myForm.getParameters());

				String outputFileFullName = null;

				// The saved output's full name is the output folder, then the output name with
				// folder and extension removed, then the file type's output extension.
				if (myForm.isSaveOutput()) {
					outputFileFullName = StaticFuncs
							.stripFileExtension(StaticFuncs
									.stripFileFromPath(myForm.getOutputName()))
							+ "." + af.getOutputType();
					String folderType = myForm.getFolderType();
					String absoultePath = myForm.getAbsFolder();
					String homeFolder = ubean2.getHomefolder();
					String outputFolder = getOutputFolder(folderType,
							absoultePath, homeFolder);
					outputFileFullName = outputFolder + outputFileFullName;

					String ifExists = myForm.getIfExists();
					if ("create".equalsIgnoreCase(ifExists)
							&& null != myForm.getNumVersions()) {
						ifExists += myForm.getNumVersions();
					}

					// Hidden parameters
					fm.setOutputName(outputFileFullName, true);
					fm.setVersionName(myForm.getVersionName(), true);
					fm.setFolderType("absolute");
					fm.setIfExists(ifExists);
				}

				HttpServletRequest req = handlerBean.getRequest();
				req.setAttribute("path", sbUrl.toString());
				req.setAttribute("executeForm", fm);
				forward = new ActionForward(mapping.getInput());
				handlerBean.release();

				return forward;
			} else {
				// Every other sync run executes the report. A redirect parameter on the request
				// then takes precedence over the viewer forward that executeReport returned.
				forward = executeReport(mapping, myForm, handlerBean, response,
						outputFormat);

				String redirectURL = getRedirectParam(handlerBean);
				if (redirectURL == null) {
					handlerBean.release();
					return forward;
				} else {
					setRedirectAttributes(handlerBean.getRequest(), redirectURL,
							false, false);

					handlerBean.release();

					if ("true".equalsIgnoreCase(json_resp)) {
						writeJsonResponse(response, null);
						return null;
					}

					return mapping.findForward("goto");
				}

			}
		} else {
			// A job type other than "async" or "sync" produces no forward and no output.
			handlerBean.release();
			return null;
		}
	}

	/**
	 * Hidden definitions never count as missing. A required value counts as missing when the value
	 * object is absent, its null flag is true, or its text is empty.
	 */
	public boolean isMissingRequiredValue(ParameterDefinition def,
			ParameterValue value) {
		if (def != null) {
			if (def.getIsHidden())
				return false;
			if (def.getIsRequired()) {
				String vl = null;
				if (value != null) {
					vl = value.getValue();
					if (value.getValueIsNull() != null
							&& value.getValueIsNull().booleanValue())
						vl = null;
				}
				if (vl == null || "".equalsIgnoreCase(vl))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as one definition is required and not hidden. A null hidden flag counts
	 * as visible, and a null array returns false.
	 */
	public boolean showParameterPage(ParameterDefinition[] parameterDefs,
			ParameterValue[] parameters) {
		if (parameterDefs == null)
			return false;
		for (int count = 0; count < parameterDefs.length; count++) {
			ParameterDefinition def = parameterDefs[count];
			boolean isHidden = (def.getIsHidden() == null) ? false : def
					.getIsHidden().booleanValue();
			if (def.getIsRequired() && (!isHidden))
				return true;

		}
		return false;
	}

	/**
	 * Returns true if any definition has its hidden flag unset or false. Example: flags [true,
	 * null] give true; [true, true] and a null array give false.
	 */
	public boolean isVisibleParameterPresent(ParameterDefinition[] parameterDefs) {
		if (parameterDefs != null) {
			for (int count = 0; count < parameterDefs.length; count++) {
				ParameterDefinition def = parameterDefs[count];
				Boolean isHidden = def.getIsHidden();
				if (isHidden == null)
					// field not set
					return true;
				else if (!isHidden.booleanValue()) {
					// field is set to false
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets the parameter values and the expanded group information posted by
	 * the JSAPI parameter page to the form.
	 */
	public void setJSAPIParameterValuesToForm(AcRequestHandlerBean handlerBean,
			SubmitJobActionForm myForm) {
		// Runs only when the global JSAPI parameter page setting is on.
		boolean bUseJSAPI = Boolean.valueOf(StaticFuncs
				.getUseJSAPIParameterPage()).booleanValue();
		if (bUseJSAPI) {
			// Set the user-modified parameter values
			if (handlerBean.getParameter("parameters[0].name") != null
					&& handlerBean.getParameter("parameters[0].value") != null
					&& handlerBean.getParameter("parameters[0].valueIsNull") != null) {

				// The test for "parameters[0].*" shows that the page posted indexed values into
				// the form. The values are then URL-decoded in place: names and values both.
				ParameterValue[] paraValues = myForm.getParameters();
				if (paraValues != null && paraValues.length > 0) {
					for (int i = 0; i < paraValues.length; i++) {
						paraValues[i].setName(StaticFuncs.decode(paraValues[i]
								.getName()));
						paraValues[i].setValue(StaticFuncs
								.decode(paraValues[i].getValue()));
					}
				}
			}

			// Set the user-modified group information
			if (handlerBean.getParameter("expandedGroupNames") != null) {
				// Expanded groups come from the request when posted. They are cleared only when
				// the user is on a tab other than "0" and is not submitting, so the parameter tab
				// keeps its state between posts.
				myForm.setExpandedGroups(handlerBean
						.getParameterValues("expandedGroupNames"));
			} else if (!myForm.getSelectedTab().equalsIgnoreCase("0")
					&& !myForm.getInvokeSubmit().equalsIgnoreCase("true")) {
				myForm.setExpandedGroups(null);
			}

		}
	}

	public static String getOutputFolder(String folderType,
			String absoultePath, String homeFolder) {
		// "absolute" selects the absolute path, and any other type selects the home folder. The
		// folderType argument is reused to hold the result.
		if ("absolute".equalsIgnoreCase(folderType)) {
			folderType = absoultePath;
		} else {
			folderType = homeFolder;
		}

		// The result always starts and ends with "/". Example: ("absolute", "Reports/Q1", any
		// home) gives "/Reports/Q1/". A null chosen folder gives "/".
		if (folderType == null) {
			folderType = "/";
		}
		if (!folderType.startsWith("/")) {
			folderType = "/" + folderType;
		}

		if (!folderType.endsWith("/")) {
			folderType += "/";
		}

		return folderType;
	}

	public static String pathEncoder(String s) {
		String splitRegex = "/.";
		StringBuffer buf = new StringBuffer(s.length());
		// The second argument is a set of delimiter characters, not a regex. Each "/" and "." is
		// returned as its own token and copied unchanged, while every other piece is encoded.
		// Example: "/Sales Data/q1.rox" becomes "/" + encode("Sales Data") + "/" + encode("q1") +
		// "." + encode("rox"). s must not be null.
		StringTokenizer st = new StringTokenizer(s, splitRegex, true);
		while (st.hasMoreTokens()) {
			String s1 = st.nextToken();
			boolean isReturnDirectly = 1 == s1.length()
					&& -1 != splitRegex.indexOf(s1);
			if (isReturnDirectly)
				buf.append(s1);
			else
				buf.append(StaticFuncs.encode(s1));
		}
		return buf.toString();
	}

	/**
	 * Converts the form's SOAP parameter values into the report service's ReportParameterValue
	 * list. Grouped values are packed into one record per group, table values come from the
	 * session's table list, and display text is added when the definitions still line up with the
	 * result.
	 */
	public static final List constructServiceParameters(List groupNames,
			ParameterValue[] pValues, AcRequestHandlerBean ahb,
			ParameterDefinition[] pds) {
		List results = new ArrayList();

		ParameterValue[] allParameter = pValues;

		// Grouping applies only to values whose group is in groupNames. Example: a and b in group
		// G and c ungrouped, with groupNames [G], gives [G{a,b}, c]. G holds a one-record table
		// value with fields a and b, and G is marked prompt if any member was a prompt parameter.
		if (groupNames != null && groupNames.size() > 0) {
			Hashtable groupHashTable = new Hashtable();
			List others = new ArrayList(10);
			List promptGroups = new ArrayList(10);
			for (int i = 0; i < pValues.length; i++) {
				// Boolean values are normalised before packing. This indexes pds in parallel with
				// pValues, so both arrays have to come from the same load.
				if (pds != null)
					Parameter.changeBooleanParamValue(pds[i], pValues[i]);
				if (groupNames.indexOf(pValues[i].getGroup()) == -1) {
					others.add(pValues[i]);
					continue;
				}
				ArrayList group = (ArrayList) groupHashTable.get(pValues[i]
						.getGroup());
				if (group == null) {
					group = new ArrayList(10);
					groupHashTable.put(pValues[i].getGroup(), group);
				}
				FieldValue f = new FieldValue();
				f.setName(pValues[i].getName());
				f.setValue(pValues[i].getValue());
				group.add(f);
				if (pValues[i].getPromptParameter() != null
						&& pValues[i].getPromptParameter().booleanValue() == true)
					promptGroups.add(pValues[i].getGroup());
			}
			// Group entries come first, in Hashtable key order, which is not defined. Ungrouped
			// values follow in their original order.
			allParameter = new ParameterValue[groupHashTable.size()
					+ others.size()];
			int count = 0;
			// add the group parameters
			for (Enumeration e = groupHashTable.keys(); e.hasMoreElements();) {
				String groupName = (String) e.nextElement();
				ArrayList al = (ArrayList) groupHashTable.get(groupName);
				FieldValue[] subParamValues = new FieldValue[al.size()];
				int subCount = 0;
				for (Iterator i = al.iterator(); i.hasNext();)
					subParamValues[subCount++] = (FieldValue) i.next();
				Record r = new Record();
				r.setFieldValue(subParamValues);
				ArrayOfRecord rs = new ArrayOfRecord();
				Record[] rd = { r };
				rs.setRecord(rd);
				ParameterValue pValue = new ParameterValue();
				pValue.setName(groupName);
				pValue.setTableValue(rs);
				if (promptGroups.indexOf(groupName) >= 0)
					pValue.setPromptParameter(Boolean.TRUE);
				else
					pValue.setPromptParameter(Boolean.FALSE);
				allParameter[count++] = pValue;
			}

			// append other parameters
			for (int i = 0; i < others.size(); i++) {
				allParameter[count++] = (ParameterValue) others.get(i);
			}
		} else {
			// Without grouping, values keep their positions and only the boolean normalisation is
			// applied.
			if (pds != null && pds.length > 0) {
				for (int i = 0; i < pValues.length; i++)
					Parameter.changeBooleanParamValue(pds[i], pValues[i]);
			}
		}
		HttpServletRequest req = ahb.getRequest();
		// assemble table parameters values

		TableParameterListBean tpl = (TableParameterListBean) req.getSession()
				.getAttribute("com.obvivio.beans.parameters.table.list");
		// Rows the user entered for table parameters are kept in the session bean under the
		// parameter name. They replace any table value set above, and an empty row list sets an
		// empty ArrayOfRecord.
		if (tpl != null) {
			for (int i = 0; i < allParameter.length; i++) {
				ParameterValue pv = allParameter[i];
				ArrayList al = tpl.getRows(pv.getName());
				if (al != null) {
					ArrayOfRecord aor = new ArrayOfRecord();
					if (al.size() > 0) {
						Record[] rds = new Record[al.size()];
						for (int j = 0; j < rds.length; j++)
							rds[j] = (Record) al.get(j);
						aor.setRecord(rds);
					}
					pv.setTableValue(aor);
				}
			}
		}

		// convert soap param values to JREM param values
		for (int i = 0; i < allParameter.length; i++) {
			// A true null flag clears the value and is passed on. Otherwise the flag is left unset
			// on the result.
			ParameterValue sourcePV = allParameter[i];
			Boolean isNull = sourcePV.getValueIsNull();
			String value = sourcePV.getValue();
			List tableValue = ConversionUtil
					.convertSoapArrayofRecordToJREMArrayOfRecord(sourcePV
							.getTableValue());
			ReportParameterValue jremPv = new ReportParameterValue();

			if ((isNull != null) && isNull.booleanValue())
				if (isNull.booleanValue()) {
					value = null;
					jremPv.setIsValueNull(isNull);
				}
			jremPv.setName(sourcePV.getName());
			jremPv.setValue(value);
			// Display text is looked up only when pds has exactly as many entries as the result.
			// After grouping collapses values, the count differs and display names are skipped.
			if (pds != null && pds.length == allParameter.length) {
				String pdValue = Utility.getValueDisplayText(value, pds[i]);
				jremPv.setDisplayName(pdValue);
			}
			if (tableValue != null)
				jremPv.setTableValue(tableValue);
			results.add(jremPv);
		}
		return results;
	}

	/**
	 * Follows the user's new-window preference. The exception is an unsaved immediate run with no
	 * parameter definitions, which stays in the current window.
	 */
	private static boolean shouldOpenInNewWindow(UserInfoBean user,
			SubmitJobActionForm myForm) {
		boolean needOpenInViewer = user.isViewInNewBrowserWindow();

		boolean needOpenReportParaPage = myForm.getParameterDefinitions() != null;

		if (needOpenInViewer
				&& !needOpenReportParaPage
				&& (myForm.getStringSaveOutput().equalsIgnoreCase("false") && myForm
						.getJobType().equalsIgnoreCase("sync")))
			needOpenInViewer = false;

		return needOpenInViewer;
	}

	/**
	 * Runs the report and builds the forward to the viewer.
	 * 
	 * @param mapping
	 * @param form
	 * @param handlerBean
	 * @param response
	 * @param outputFormat
	 * @return
	 */
	private ActionForward executeReport(ActionMapping mapping,
			SubmitJobActionForm form, AcRequestHandlerBean handlerBean,
			HttpServletResponse response, String outputFormat) {
		// Runs the report for a sync job and builds the forward to a wait page, an ESS viewer, the
		// "viewbirt" viewer or another viewer. Java report types go through the report service.
		// SOI files go straight to the ESS viewer. Other types, and Java types not handled there,
		// go through AcExecuteReportAdapter.
		MessageItem m = null;
		HttpServletRequest request = handlerBean.getRequest();
		UserInfoBean user = handlerBean.getUserInfoBeanFromSession();
		boolean pendingStatus = false;
		ExecuteReportResponse myResponse = null;

		// The file is looked up in order: the __executableName request parameter, then the
		// __executableid parameter resolved to a name, then the form's input file. If none of them
		// gives a name, the input page is returned.
		String fileName = handlerBean.getParameterFromHttpRequest(
				"__executableName", null);

		if (fileName == null) {
			String fileId = handlerBean.getParameter("__executableid");
			if (fileId != null) {
				fileName = Utility.getAbsoluteFileNameFromID(fileId,
						handlerBean);
			}

			if (fileName == null)
				fileName = form.getInputfile();

			if (fileName == null)
				return new ActionForward(mapping.getInput());
		}

		String extension = StaticFuncs.getFileExtension(fileName);
		// 1. Prepare static base URL for the viewing request
		StringBuffer commonBuf = Utility.getCommonConfigureParam(user);

		// Global setting: when it is on, VTF-type output is viewed through a "goto" redirect in
		// the requester instead of a new window.
		boolean viewXlsInRequester = StaticFuncs.getViewXlsInRequester();
		boolean needFormat;
		boolean isVtf, isRDVtf, isRDXtf, isRDVts, isRDSox;
		isVtf = isRDVtf = isRDXtf = isRDVts = isRDSox = needFormat = false;

		// needFormat becomes true for a vtf or vtx input, for a vtf, vts or sox dependent type, or
		// for any extension or dependent type that Utility reports as supporting a view format. It
		// controls whether a viewing format is passed on.
		String tmpDepType = form.getDependentFileType();
		if ("vtf".equalsIgnoreCase(extension)) {
			isVtf = needFormat = true;
		}
		if ("vtf".equalsIgnoreCase(tmpDepType)) {
			isRDVtf = needFormat = true;
		}
		if ("vtx".equalsIgnoreCase(extension)) {
			isRDXtf = needFormat = true;
		}
		if ("vts".equalsIgnoreCase(tmpDepType))
			isRDVts = needFormat = true;

		if ("sox".equalsIgnoreCase(tmpDepType)) {
			isRDSox = needFormat = true;
		}
		if (needFormat || Utility.isViewFormatSupported(extension)
				|| Utility.isViewFormatSupported(tmpDepType)) {
			needFormat = true;
		}

		// 2: Prepare most common submit request info
		IActuReportService service = null;
		// Collects the outputs of the report-service call: the connection handle, the returned
		// output name and the results map that runReport fills.
		String connectionHandle = null;
		String outputName = null;
		boolean saveOutput = form.isSaveOutput();
		Map results = new HashMap();
		String ErrorDescription = null;
		ArrayOfPermission permissions = null;
		String absFolder = null;

		// Saved output gets a full repository name. Example: folder "/Reports/", name "Sales",
		// format "pdf" gives "/Reports/Sales.pdf".
		if (saveOutput) {
			// get full name of output file
			absFolder = getOutputFolder(form.getFolderType(), form
					.getAbsFolder(), user.getHomefolder());
			outputName = absFolder + form.getOutputName() + "."
					+ form.getOutputFormat();
		}

		// For a ROV file the dependent executable type is looked up once and cached on the form
		// for later steps.
		if (Utility.isROV(extension)
				&& (tmpDepType == null || "".equalsIgnoreCase(tmpDepType))) {
			tmpDepType = Utility.getExecutableFileType(handlerBean, fileName,
					form);
			form.setDependentFileType(tmpDepType);
		}

		// SOI is excluded here because it takes the ESS branch further down. Other Java report
		// types, direct or through a ROV dependent, run through the report service.
		if (!Utility.isSOI(extension)
				&& (Utility.isJavaReport(extension) || Utility
						.isJavaReport(tmpDepType))) {
			AcGetFileACLAdapter gFileAdapter;
			// With saved output, the caller's privilege on the target file is read first so it can
			// be passed as the "FileAcl" task option.
			if (saveOutput
					&& (gFileAdapter = AcGetFileACLAdapter
							.getOutputFilePrivilege(outputName, absFolder,
									null, form.getPrivilegeType(), handlerBean)) != null) {
				GetFileACLResponse response2 = gFileAdapter.getResponse();
				if (response2 == null) {
					MessageItem m2 = gFileAdapter.getErrorObj();
					// reset the privilege type on error 3072
					if ("3072".equalsIgnoreCase(m2.getKey())) {
						// Error key 3072 is not fatal. The privilege type is set to "latest" and
						// execution continues without an ACL. Every other key ends in the error
						// forward.
						form.setPrivilegeType("latest");
					} else {
						request.setAttribute("__ERROR__MESSAGE", m2);

						boolean isPortlet = handlerBean
								.getBooleanParameter("isPortlet");
						return errorForward(request, mapping
								.findForward("error").getPath(),
								mapping, m2, isPortlet);
					}
				} else
					permissions = response2.getACL();
			}
			// Parameters are converted only when the form holds values. Otherwise an empty list is
			// sent.
			List jremParamsList = new ArrayList();
			ParameterValue[] paramValues;
			if ((paramValues = form.getParameters()) != null
					&& paramValues.length > 0) {
				jremParamsList = constructServiceParameters(form
						.getStructureNames(), form.getParameters(),
						handlerBean, form.getParameterDefinitions());
			}

			// Keeps the service error code from a caught exception so that, when no task status
			// comes back, the error message can be keyed by that code.
			int wsErrorID = 0;
			try {
				request.setAttribute("userid", user.getUserid());
				request.setAttribute("iPortalID", user.getIportalid());
				request.setAttribute("repositoryType", user
						.getRepositoryType());
				// A service is obtained for each call and released in the finally block, whatever
				// the outcome.
				service = ReportServiceProxy.getService(handlerBean);
				if (service == null) {
					ResourceBundle resource = ResourceBundle
							.getBundle("com.obvivio.activeportal.resources.ActivePortalResources",
									handlerBean.getJavaLocale());

					String errMsg = resource
							.getString("ERRMSG_FAILED_GET_REPORT_SERVICE");
					logger.warning("executeReport: cannot get report service!");
					throw new ReportServiceException(errMsg);
				}
				// execution param
				Map taskOptions = new HashMap();
				// For immediate runs of design files, the FileType option names the document type
				// the run produces.
				if (form.getJobType().equalsIgnoreCase("sync")) {
					// the view format depends on the file type that is
					// really executing
					if (extension.equalsIgnoreCase("rptdesign")
							|| extension.equalsIgnoreCase("rpttemplate")) {
						taskOptions.put("FileType", "rptdocument");
					} else if (extension.equalsIgnoreCase("bizdesign")) {
						taskOptions.put("FileType", "bizdocument");
					}
				}
				// The viewing format is used as FileType only for unsaved runs. For those it
				// overrides the value set just above.
				if (needFormat) {
					String sOutputFormat = getViewingFormat(form,
							outputName, outputFormat);

					if (outputName == null)
						taskOptions.put("FileType", sOutputFormat);
				}

				String versionName = form.getVersionName();
				if (versionName != null && versionName.length() != 0) {
					taskOptions.put("versionName", versionName);
				}

				// Only "replace" sets replaceExisting. A version count that is not a number is
				// dropped, and the run goes ahead without maxVersions.
				String ifExists = form.getIfExists();
				if (ifExists != null
						&& ifExists.equalsIgnoreCase("replace")) {
					taskOptions.put("replaceExisting", Boolean.TRUE);
				}
				String numVersions = form.getNumVersions();
				if (numVersions != null && numVersions.length() != 0) {
					try {
						taskOptions.put("maxVersions", new Long(numVersions));
					} catch (NumberFormatException e) {
						// ignore an invalid version count
					}
				}

				// Progressive viewing starts from the form's setting and is then switched off by a
				// web.xml setting of "false", by an output format that isNotDocumentFormat
				// rejects, or by a requested TOC or bookmark jump.
				Boolean isProgssive = form.isProgressive() ? Boolean.TRUE
						: Boolean.FALSE;

				// for viewer part
				HttpRequestParamHandler rph = new HttpRequestParamHandler(
						request, response);

				String isProgssiveRpt = IPortalAuth.getFromWebDotXml(rph,
						"PROGRESSIVE_VIEWING_ENABLED");
				if ((isProgssiveRpt != null && isProgssiveRpt
						.equalsIgnoreCase("false"))
						|| !isNotDocumentFormat(outputFormat)) {
					isProgssive = Boolean.FALSE;
				}
				if (isProgssive) {
					// progressive viewing does not support toc or bookmarks
					String jumpTOC = getReservedParameter(form, "__toc");
					if (jumpTOC == null || jumpTOC.length() <= 0) {
						String clientbookmark = getReservedParameter(form,
								"__clientbookmark");
						String bookmark = getReservedParameter(form,
								"__bookmark");
						if ((clientbookmark != null && clientbookmark
								.length() > 0)
								|| (bookmark != null && bookmark.length() > 0)) {
							isProgssive = Boolean.FALSE;
						}
					} else {
						isProgssive = Boolean.FALSE;
					}
				}

				// These options pass web.xml settings through the task map, along with the current
				// HTTP request.
				taskOptions.put("isProgressive", isProgssive);
				taskOptions.put("BIRT_SAVE_REPORT_DOCUMENT_ENABLED",
						IPortalAuth.getFromWebDotXml(rph,
								"BIRT_SAVE_REPORT_DOCUMENT_ENABLED"));
				taskOptions.put("BIRT_SAVE_REPORT_DOCUMENT_FOLDER",
						IPortalAuth.getFromWebDotXml(rph,
								"BIRT_SAVE_REPORT_DOCUMENT_FOLDER"));
				taskOptions.put("PV_Waittime", IPortalAuth.getFromWebDotXml(
						rph, "EXECUTE_REPORT_WAIT_TIME"));
				if (form.getOutputDocumentPath() != null) {
					taskOptions.put("__outputDocName", FileUtility
							.proccessDocPath(IPortalAuth.getFromWebDotXml(rph,
									"STANDALONE_REPOSITORY_PATH"), IPortalAuth
									.getFromWebDotXml(rph,
											"BIRT_SAVE_REPORT_DOCUMENT_FOLDER"),
									form.getOutputDocumentPath()));
				}
				// add viewer http request
				taskOptions.put("VIEWER_HTTP_SERVLET_REQUEST",
						handlerBean.getRequest());

				// keep the parameters in the session under the window name
				String windowName;
				// The parameters, definitions, structure names and file are saved in the session
				// under the window name. loadReportParameters can then restore them for the same
				// file without asking the service again. It removes the entry after use.
				if (form.getParameters() != null
						&& form.getParameters().length > 0
						&& form.getRequesterPageShown()
						&& (windowName = form.getWindowName()) != null) {
					Map m2 = new HashMap();
					m2.put("parameterValue", form.getParameters());
					m2.put("paramDefinition", form.getParameterDefinitions());
					m2.put("structureNames", form.getStructureNames());
					m2.put("completeFileName", form.getInputfile());
					request.getSession().setAttribute(windowName, m2);
				}
				String executableName = fileName;

				// For ROV files the dependent executable is what actually runs.
				if ("rov".equalsIgnoreCase(extension)) {
					executableName = form.getDependentFileName();
				}
				// The time zone comes from the "__timezone" request parameter, then from the
				// user's profile, and is left out when neither exists.
				String tz_id = handlerBean.getParameterFromHttpRequest(
						"__timezone", null);
				AcTimeZone tzObj = user.getTimezone();
				if (tz_id == null) {
					tz_id = (tzObj == null) ? null : tzObj.getID();
				}
				if (tz_id != null) {
					taskOptions.put("TimeZoneID", tz_id);
				}
				if (permissions != null) {
					taskOptions.put("FileAcl", permissions);
				}

				// runReport returns the final output name and fills the results map with
				// taskStatus, connectionHandle, ObjectID, ErrorDescription and isViewable, which
				// are read below.
				outputName = service.runReport(executableName, outputName,
						handlerBean.getJavaLocale(), jremParamsList,
						taskOptions, results);

			} catch (ReportServiceException rse) {
				// A service failure is only recorded. The missing taskStatus then produces an
				// error message below.
				logger.severe("Report Execution failed: "
						+ rse.getLocalizedMessage());
				ErrorDescription = rse.getLocalizedMessage();
			} catch (ActuLicenseException e) {
				// License failures open the error page in a popup. Error code 0 becomes the
				// "LICENSE_ERROR" key.
				int code = e.getErrorCode();
				String code_str = (code == 0) ? "LICENSE_ERROR" : Integer
						.toString(code);
				MessageItem m2 = Utility.createErrorObj(code_str,
						e.getLocalizedMessage(), null);
				request.setAttribute("__ERROR__MESSAGE", m2);
				request.setAttribute("showerrorinpopup", "true");
				return errorForward(request, mapping.findForward("error")
						.getPath(), mapping, m2, handlerBean
						.getBooleanParameter("isPortlet"));
			} catch (ActuReportServiceException e) {
				logger.severe("Report Execution failed: "
						+ e.getLocalizedMessage());
				// A license exception wrapped as the cause is treated like a direct one. Otherwise
				// an Axis fault supplies a message in the user's locale.
				Throwable lexp = e.getCause();
				if (lexp instanceof ActuLicenseException) {
					int code = e.getErrorCode();
					String code_str = (code == 0) ? "LICENSE_ERROR"
							: Integer.toString(code);
					MessageItem m2 = Utility.createErrorObj(code_str, e
							.getLocalizedMessage(), null);
					request.setAttribute("__ERROR__MESSAGE", m2);
					request.setAttribute("showerrorinpopup", "true");
					return errorForward(request, mapping.findForward(
							"error").getPath(), mapping, m2, handlerBean
							.getBooleanParameter("isPortlet"));
				}
				AxisFault axisfault = e.getAxisFault();
				wsErrorID = e.getErrorCode();
				if (axisfault != null) {
					m = new MessageItem(axisfault, user.getLocale());
					ErrorDescription = m.getMessage();
				} else {
					ErrorDescription = e.getLocalizedMessage();
				}
			} catch (ServerSoapFault e) {
				logger.severe("Report Execution failed: "
						+ e.getLocalizedMessage());
				ErrorDescription = e.getLocalizedMessage();
				wsErrorID = e.getErrorCode();
				// A SOAP fault code that Utility reports as a license error returns the popup
				// error page at once. Other codes fall through to the status check.
				if (Utility.isLicenseError(Integer.toString(wsErrorID))) {
					MessageItem m2 = Utility.createErrorObj(String
							.valueOf(wsErrorID), ErrorDescription, null);
					request.setAttribute("__ERROR__MESSAGE", m2);
					request.setAttribute("showerrorinpopup", "true");
					return errorForward(request, mapping.findForward(
							"error").getPath(), mapping, m2, handlerBean
							.getBooleanParameter("isPortlet"));
				}
			} finally {
				// Runs on every exit from the try block, including the early returns in the catch
				// blocks, so the service is released each time.
				if (service != null) {
					service.release();
				}
			}

			// Get the status from returned map
			boolean aysn = false;
			// No taskStatus means the call failed. The error key is the service error code when
			// one was caught, otherwise "EXECUTE_REPORT_FAILED".
			Object taskObj = results.get("taskStatus");
			if (taskObj == null) {
				String keyError = "EXECUTE_REPORT_FAILED";
				if (wsErrorID != 0) {
					keyError = Integer.toString(wsErrorID);
				}
				m = Utility.createErrorObj(keyError, ErrorDescription, null);
			} else {
				Object objError = null;
				// The results map supplies taskStatus as an Integer. An ErrorDescription entry
				// replaces any message caught earlier.
				int taskStatus = ((Integer) taskObj).intValue();
				objError = results.get("ErrorDescription");
				if (objError != null) {
					ErrorDescription = (String) objError;
				}

				// 3 = failed, 2 = all succeeded, 1 = pending
				if (taskStatus == 3) {
					// Status 3 is a failure. Status 2 sets aysn to true, and status 1 takes aysn
					// from the "isViewable" entry.
					m = Utility.createErrorObj("EXECUTE_REPORT_FAILED",
							ErrorDescription, null);
				} else {
					objError = results.get("connectionHandle");
					if (objError != null) {
						connectionHandle = (String) objError;
					}
					if (taskStatus == 3) {
						aysn = false;
					} else if (taskStatus == 2) {
						aysn = true;
					} else if (taskStatus == 1) {
						// This cast assumes the service puts a Boolean under "isViewable" whenever
						// the status is 1.
						objError = results.get("isViewable");
						aysn = (Boolean) objError;
					}
				}
			}

			// Any error found above ends here with the error page, before a viewer URL is built.
			if (m != null) {
				request.setAttribute("__ERROR__MESSAGE", m);
				boolean isPortlet = handlerBean
						.getBooleanParameter("isPortlet");
				return errorForward(request, mapping.findForward("error")
						.getPath(), mapping, m, isPortlet);
			}
			// 4. Continue a progressive viewing request

			if (!aysn) {
				// go to wait page
				ActionForward fwd = mapping.findForward("wait");
				// When aysn is false, the wait page gets a URL carrying the report, connection
				// handle, output name, executable and design, plus viewer options. Example start:
				// <wait path>__report=<encoded output>&<common params>&connectionHandle=<encoded
				// handle>.
				StringBuffer buf = new StringBuffer(StaticFuncs
						.appendRequiredDataToBasePath(fwd.getPath()));
				buf.append("__report=");
				buf.append(StaticFuncs.encode(outputName));
				buf.append("&");
				buf.append(commonBuf);
				buf.append("&connectionHandle=");
				buf.append(StaticFuncs.encode(connectionHandle));
				buf.append("&outputName=");
				buf.append(StaticFuncs.encode(outputName));
				if (form.isSaveOutput())
					buf.append("&saveOutput=true");
				// For ROV files the dependent file name is sent as both the executable and the
				// design.
				if (fileName != null && !"".equalsIgnoreCase(fileName)) {
					String sdpPara = fileName;

					if ("rov".equalsIgnoreCase(extension)) {
						sdpPara = form.getDependentFileName();
					}
					buf.append("&__executablename="
							+ StaticFuncs.encode(sdpPara));
					buf.append("&__design=");
					buf.append(StaticFuncs.encode(sdpPara));
				}
				// A sox dependent type also passes its viewing format, because the wait page has
				// no other way to learn it.
				if (isRDSox) {
					buf.append("&__depFile=sox");
					buf.append("&__format="
							+ StaticFuncs.encode(getViewingFormat(form,
									outputName, outputFormat)));
				}

				Object objectId;
				if ((objectId = results.get("ObjectID")) != null) {
					String ObjectID = (String) objectId;
					buf.append("&id=");
					buf.append(ObjectID);
				}
				if (handlerBean.getBooleanParameter("isPortlet"))
					buf.append("&isPortlet=true");

				// Append __clientbookmark for html_format
				String clientbookmark = getReservedParameter(form,
						"__clientbookmark");
				// Any client bookmark is passed on. appendViewParameters then adds the remaining
				// viewer options.
				if (clientbookmark != null)
					buf.append("&__clientbookmark="
							+ StaticFuncs.encode(clientbookmark));

				// add all page settings parameters
				appendViewParameters(buf, handlerBean, form);
				// The new-window flag is computed here with the same rule the viewers use.
				buf.append("&__newWindow="
						+ shouldOpenInNewWindow(user, form));

				// The parameter values are kept in the session for the wait page.
				request.getSession().setAttribute("__reportparam",
						paramValues);
				ActionForward forward = new ActionForward();
				forward.setPath(buf.toString());
				return forward;
			}
			// A SOX input or SOX dependent type goes to the ESS viewer. The portal session is
			// looked up again by the user's id just before.
			if (Utility.isSOX(extension) || Utility.isSOX(tmpDepType)) {
				IPortalAuth.getiPortalSessionFromID(
						new HttpRequestParamHandler(handlerBean), user
								.getIportalid());

				return forwardToEssViewer(outputName, fileName, mapping,
						results, request, saveOutput, connectionHandle,
						form.getParameters(), handlerBean,
						getViewingFormat(form, outputName, outputFormat));

			}
			// Design and template files, and any Java report dependent type, go to the "viewbirt"
			// forward through a "goto" redirect.
			if (Utility.isRPTDESIGN(extension)
					|| Utility.isRPTTEMPLATE(extension)
					|| Utility.isWEBRPTDESIGN(extension)
					|| Utility.isJavaReport(tmpDepType)) {
				StringBuffer buffer;
				try {
					ActionForward fwd = mapping.findForward("viewbirt");
					// A missing "viewbirt" mapping is reported as an execution failure, with no
					// popup, instead of a NullPointerException.
					if (fwd == null) {
						logger.severe("AcSubmitJobAction executeReport: fwd is null");
						ResourceBundle resource = ResourceBundle
								.getBundle("com.obvivio.activeportal.resources.ActivePortalResources",
										handlerBean.getJavaLocale());
						MessageItem m2 = Utility.createErrorObj(
								"EXECUTE_REPORT_FAILED",
								resource.getString("ERRMSG_EXECUTE_REPORT_FAILED"),
								null);
						request.setAttribute("showerrorinpopup", "false");
						request.setAttribute("__ERROR__MESSAGE", m2);
						return mapping.findForward("error");

					}

					// The viewer URL starts with the context path because it is used as a
					// redirect, not as a forward inside the application.
					String url = handlerBean.getRequest().getContextPath();
					buffer = new StringBuffer(url);
					buffer.append(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					buffer.append("__report=");
					buffer.append(StaticFuncs.encode(outputName));
					buffer.append("&__design=");

					String design = fileName;
					if ("rov".equalsIgnoreCase(extension)) {
						design = form.getDependentFileName();
					}
					buffer.append(StaticFuncs.encode(design));

					buffer.append("&connectionHandle=");
					buffer.append(StaticFuncs.encode(connectionHandle));
					buffer.append("&");
					buffer.append(commonBuf);
					appendViewParameters(buffer, handlerBean, form);
					String bAsAttachment = handlerBean
							.getParameter("__newWindow");
					if (bAsAttachment != null && bAsAttachment.length() > 0) {
						buffer.append("&__asattachment="
								+ StaticFuncs.encode(bAsAttachment));
					}
					String clientbookmark = getReservedParameter(form,
							"__clientbookmark");
					if (clientbookmark != null && clientbookmark.length() > 0) {
						// The client bookmark is appended after "&#", so it reaches the browser as
						// an anchor fragment.
						buffer.append("&#" + StaticFuncs.encode(clientbookmark));
					}

					String dpi1 = getReservedParameter(form, "__dpi");
					if (dpi1 != null && dpi1.length() > 0) {
						buffer.append("&__dpi=" + StaticFuncs.encode(dpi1));
					}
				} catch (Throwable exp) {
					// Any failure while building the URL is logged with its stack trace and shown
					// as an execution failure that includes the exception message.
					String errorStack = ExceptionUtil.getStackTrace(exp);
					logger.severe("AcSubmitJobAction executeReport: "
							+ errorStack);
					ResourceBundle resource = ResourceBundle
							.getBundle("com.obvivio.activeportal.resources.ActivePortalResources",
									handlerBean.getJavaLocale());
					String error = resource
							.getString("ERRMSG_EXECUTE_REPORT_FAILED");
					MessageItem m2 = Utility.createErrorObj(
							"EXECUTE_REPORT_FAILED",
							error + "\n" + exp.getLocalizedMessage(), null);
					request.setAttribute("showerrorinpopup", "false");
					request.setAttribute("__ERROR__MESSAGE", m2);
					return mapping.findForward("error");
				}
				// The redirect target and new-window choice are stored as request attributes for
				// the "goto" page. Java report types not matched above continue to the adapter
				// path below.
				setRedirectAttributes(handlerBean.getRequest(), buffer
						.toString(), false, shouldOpenInNewWindow(user, form));
				return mapping.findForward("goto");
			}
		} else if (Utility.isSOI(extension)) {
			// SOI files run in no other way here. The file itself is passed as both output and
			// input, with no connection handle.
			IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(
					handlerBean), user.getIportalid());
			return forwardToEssViewer(fileName, fileName, mapping, results,
					request, saveOutput, null, form.getParameters(),
					handlerBean, getViewingFormat(form, outputName,
							outputFormat));
		}

		// The adapter path reads job settings from the form and receives the file type. For ROV
		// files that is the dependent type when one is known.
		AcExecuteReportAdapter executeAction = new AcExecuteReportAdapter();
		executeAction.setParameterHandler(handlerBean);
		executeAction.setActionForm(form);
		// send the dependent file type
		String fileType = extension;

		if ("rov".equalsIgnoreCase(extension) && tmpDepType != null
				&& tmpDepType.length() > 0) {
			fileType = tmpDepType;
		}

		// As in the service path, the viewing format is sent only for runs without a saved output
		// name.
		if (needFormat) {
			String sOutputFormat = getViewingFormat(form, outputName,
					outputFormat);

			if (outputName == null)
				executeAction.setOutputFormat(sOutputFormat);
		}

		executeAction.setFileType(fileType);
		// A null response means the adapter failed. A Failed status is turned into an error, and a
		// Pending status is remembered so the URL points at the wait page.
		if ((myResponse = (ExecuteReportResponse) executeAction.execute()) == null) {
			m = executeAction.getErrorObj();
		} else {
			ExecuteReportStatus executeStatus = myResponse.getStatus();
			pendingStatus = executeStatus == ExecuteReportStatus.Pending;

			if (executeStatus == ExecuteReportStatus.Failed) {
				m = Utility.createErrorObj("EXECUTE_REPORT_FAILED",
						myResponse.getErrorDescription(), null);
			}
		}

		// After the viewing request
		if (m != null) {
			// License errors are shown in a popup. Every error here goes to the "error" forward
			// directly.
			boolean isLicense = Utility.isLicenseError(m.getKey());
			if (isLicense)
				request.setAttribute("showerrorinpopup", "true");

			request.setAttribute("__ERROR__MESSAGE", m);

			return mapping.findForward("error"); // goto error
		}
		// Continue a progressive viewing request
		String viewerParams = "";
		// closeXS is the "closeX" parameter. When it is absent and __newWindow is true (the
		// default when missing), it becomes the user's new-window preference.
		String closeXS = handlerBean.getParameter("closeX");

		boolean OutPut = false;
		boolean directGo = true;

		boolean bAsAttachment = Boolean.valueOf(
				handlerBean.getParameterFromHttpRequest("__newWindow", "true"))
				.booleanValue();
		if (closeXS == null && bAsAttachment) {
			closeXS = String.valueOf(user.isViewInNewBrowserWindow());
		}

		// Builds the viewer URL in buffa according to the output type: ROI/DOI, CB4, compound
		// documents, and the rest.
		if (myResponse != null
				&& !(myResponse.getStatus() == ExecuteReportStatus.Failed)) {
			StringBuffer buffa = new StringBuffer();
			// XLS output also uses the ESS viewer handling, just like formats that need a viewing
			// format.
			boolean bXlsFormatOutput = myResponse.getOutputFileType()
					.equalsIgnoreCase("xls");
			boolean viewerFlag = needFormat || bXlsFormatOutput;

			String filename = form.getInputfile();
			// ROI and DOI output goes to the wait page while pending, with openViewer set, or to
			// the "viewroi" forward. directGo follows that forward's redirect setting.
			if (Utility.isROI(myResponse.getOutputFileType())
					|| Utility.isDOI(myResponse.getOutputFileType())) {
				ActionForward fwd;
				if (myResponse.getStatus() == ExecuteReportStatus.Pending) {
					fwd = mapping.findForward("wait");
					viewerParams = "&openViewer=true";
					directGo = false;
				} else {
					fwd = mapping.findForward("viewroi");
					directGo = fwd.getRedirect();
				}
				viewerParams += "&closex=" + closeXS;

				buffa.append(StaticFuncs.appendRequiredDataToBasePath(fwd
						.getPath()));

				// The executable id is taken from the form when known. A ROV file is resolved to
				// its first executable dependent through a file search, and any other file is
				// resolved by a name lookup on the server.
				String executableid = form.getExecutableID();
				String executablename = form.getInputfile();
				if (executableid != null) {
					buffa.append("__executableid=");
					buffa.append(StaticFuncs.encode(executableid));
				} else if (executablename != null) {
					// handle ROV file
					String ext = StaticFuncs.getFileExtension(executablename);
					if (Utility.isROV(ext)) {
						UserInfoBean ub = handlerBean
								.getUserInfoBeanFromSession();
						final String[] RESULT_DEF = { "Id", "Name",
								"FileType", "Version" };

						FileSearch fileSearch = new FileSearch();
						fileSearch.setDependentFileName(executablename);
						AcSelectFilesAdapter selectFilesAdapter = new AcSelectFilesAdapter(
								RESULT_DEF, fileSearch);

						selectFilesAdapter.setParameterHandler(handlerBean);
						SelectFilesResponse selectFilesResponse;
						File[] files;
						// The first dependent file that getFileType reports as executable supplies
						// the id and updates the form's dependent type. Later matches are ignored.
						if ((selectFilesResponse = (SelectFilesResponse) selectFilesAdapter
								.execute()) != null
								&& (files = selectFilesResponse.getItemList()
										.getFile()) != null) {
							for (int i = 0; i < files.length; i++) {
								FileType af = StaticFuncs.getFileType(files[i]
										.getName(), ub.getServerurl(), ub
										.getVolume(), ub.getAuthid(),
										handlerBean.getAcLocale());
								if (af != null && af.isExecutable()) {
									buffa.append("__executableid=");
									buffa.append(files[i].getId());
									form.setDependentFileType(files[i]
											.getFileType());
									break;
								}
							}
						}
					} else {
						// ask the server for the id of the executable
						IPortalGetFileDetailsAdapter2 gFileAdapter = new IPortalGetFileDetailsAdapter2();
						// The id is appended only when the details call returned and reported no
						// error.
						gFileAdapter.setFileName(executablename);
						gFileAdapter.setHttpRequest(request);
						gFileAdapter.setParameterHandler(handlerBean);
						gFileAdapter.setResultDef(new String[] { "Id" });
						if ((gFileAdapter.execute() != null)
								&& (gFileAdapter.getErrorObj() == null)) {
							buffa.append("__executableid=");
							buffa.append(gFileAdapter.getFileId());
						}
					}
				}
				// The URL ends with "&id=" so that the object id appended after this if-chain
				// completes it.
				buffa.append("&id=");
			} else if (Utility.isCB4(myResponse.getOutputFileType())) {
				// CB4 output goes to the wait page with openViewer set, or to "viewcube". Both the
				// executable id and the name are passed when known.
				ActionForward fwd;

				if (myResponse.getStatus() == ExecuteReportStatus.Pending) {
					fwd = mapping.findForward("wait");
					buffa = new StringBuffer(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					buffa.append("openViewer=true");
				} else {
					fwd = mapping.findForward("viewcube");
					buffa = new StringBuffer(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					OutPut = true;
				}

				String executableid = form.getExecutableID();
				String executablename = form.getInputfile();

				if (executableid != null) {
					buffa.append("&__executableid=");
					buffa.append(StaticFuncs.encode(executableid));
				}
				if (executablename != null) {
					buffa.append("&__executablename=");
					buffa.append(StaticFuncs.encode(executablename));
				}
				buffa.append("&id=");
			} else if (StaticFuncs.isCompoundDocument(myResponse
					.getOutputFileType())) {
				// Compound documents ask for their contents: the wait page gets "&id=" and the
				// report viewer gets "&fileid=", both completed by the object id below.
				ActionForward fwd;
				if (myResponse.getStatus() == ExecuteReportStatus.Pending) {
					fwd = mapping.findForward("wait");
					buffa = new StringBuffer(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					buffa.append("returnContents=true");
					buffa.append("&id=");
				} else {
					fwd = mapping.findForward("viewreport");
					directGo = fwd.getRedirect();
					buffa = new StringBuffer(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					buffa.append("returnContents=true");
					buffa.append("&fileid=");
					OutPut = true;
				}
			} else {
				// Other pending outputs go to the wait page. When VTF types are viewed in the
				// requester, the path gets the context path and a __depFile marker for vtf or vts.
				if (myResponse.getStatus() == ExecuteReportStatus.Pending) {
					ActionForward fwd = mapping.findForward("wait");
					String basePath = StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath());
					if (viewXlsInRequester
							&& (isVtf || isRDVtf || isRDXtf || isRDVts)) {
						buffa = new StringBuffer(request.getContextPath());
						buffa.append(basePath);

						if (isRDVtf) {
							buffa.append("__depFile=vtf&");
						} else if (isRDVts) {
							buffa.append("__depFile=vts&");
						}
					} else {
						buffa = new StringBuffer(basePath);
					}

					if (filename != null) {
						buffa.append("__executablename=");
						buffa.append(StaticFuncs.encode(filename));
						buffa.append("&");
					}
					buffa.append("id=");
				} else {
					// Finished BIRT documents go directly to the "viewbirt" forward. For unsaved
					// output the document name is transient. Example: object id 42 with type
					// "rptdocument" gives "/$$$Transient/42.rptdocument".
					String outputFileType = myResponse.getOutputFileType();
					if (Utility.isRPTDOCUMENT(outputFileType)
							|| Utility.isWEBRPTDOCUMENT(outputFileType)) {
						ActionForward fwd = mapping.findForward("viewbirt");
						String baseURL = handlerBean.getRequest().getContextPath();

						StringBuffer documentName = new StringBuffer();
						if (saveOutput) {
							String outputFolder = getOutputFolder(form
									.getFolderType(), form.getAbsFolder(),
									user.getHomefolder());
							documentName.append(outputFolder);
							documentName.append(form.getOutputName());

							documentName.append(".");
							documentName.append(outputFileType);
						} else {
							// for not save output, one document
							documentName.append("/$$$Transient/");
							documentName.append(myResponse.getObjectId());
							documentName.append(".");
							documentName.append(outputFileType);

						}
						StringBuffer birtViewerURL = new StringBuffer(baseURL);
						birtViewerURL.append(StaticFuncs
								.appendRequiredDataToBasePath(fwd.getPath()));

						birtViewerURL.append("__report=");
						birtViewerURL.append(StaticFuncs.encode(documentName.toString()));
						birtViewerURL.append("&connectionHandle=");
						birtViewerURL.append(StaticFuncs.encode(myResponse
								.getConnectionHandle()));

						birtViewerURL.append("&");
						birtViewerURL.append(commonBuf);

						setRedirectAttributes(handlerBean.getRequest(),
								birtViewerURL.toString(), false, true);
						return mapping.findForward("goto");

					}
					// Formats that need the ESS viewer get a handler stored in the session under
					// its unique URL path plus "essObject". Unsaved output is named after the
					// input file with the output type as its extension.
					if (viewerFlag) {
						Map m2 = new HashMap();
						String connectionhandle = myResponse
								.getConnectionHandle();
						String fileid = myResponse.getObjectId();
						String outputFileNameForViewer = outputName;
						if (!saveOutput && outputName == null) {
							outputFileNameForViewer = StaticFuncs
									.stripFileExtension(filename)
									+ "." + myResponse.getOutputFileType();
						}
						m2.put("fileid", fileid);
						m2.put("connectionHandle", connectionhandle);
						ESSViewerHandler handler = new ESSViewerHandler(
								outputFileNameForViewer, filename, results,
								m2, saveOutput, mapping, null, null);

						handler.setRequestInfo(user, m2);
						boolean hasVisibleParamters = false;
						if (isVisibleParameterPresent(form
								.getParameterDefinitions())) {
							hasVisibleParamters = true;
						}
						handler.saveURLToForward(handlerBean,
								"viewessreport", false, false,
								hasVisibleParamters);
						request.getSession().setAttribute(
								handler.getUniqueURLPath() + "essObject",
								handler);
						return mapping.findForward("goto");
					}
					// Any remaining finished output goes to "viewreport" with a "fileid=" query
					// that the object id completes.
					ActionForward fwd = mapping.findForward("viewreport");

					directGo = fwd.getRedirect();
					buffa = new StringBuffer(StaticFuncs
							.appendRequiredDataToBasePath(fwd.getPath()));
					buffa.append("fileid=");
					OutPut = true;

				}
			}
			// The object id, connection handle and viewer options are appended only for non-ESS
			// URLs, or while the run is pending.
			if (!viewerFlag || pendingStatus)
				buffa.append(myResponse.getObjectId());
			// The connection handle is left out only for a saved output opened in a viewer (OutPut
			// true), because that output can be opened from the repository.
			if ((!OutPut || !form.isSaveOutput())
					&& myResponse.getConnectionHandle() != null
					&& (!viewerFlag || pendingStatus)) {
				buffa.append("&connectionHandle=");
				buffa.append(StaticFuncs.encode(myResponse
						.getConnectionHandle()));
			}
			if (!viewerFlag || pendingStatus)
				buffa.append(viewerParams);

			// The output name shown by the viewer comes from the form's output name with the
			// absolute folder in front, adding "/" when needed. Without an output name, the input
			// file's base name is used. Example: folder "/Reports" and name "Sales" give
			// "/Reports/Sales"; the URL then gets "&outputname=" plus that name, ".", and the
			// output extension.
			String quickReportName = form.getOutputName();

			if (quickReportName == null) {
				quickReportName = form.getInputfile();
				if (quickReportName != null) {
					quickReportName = StaticFuncs.stripFolderName(
							quickReportName, "/").trim();
				}
			} else {
				if (form.getAbsFolder() != null) {
					if (form.getAbsFolder().endsWith("/")) {
						quickReportName = form.getAbsFolder() + quickReportName;
					} else {
						quickReportName = form.getAbsFolder() + "/"
								+ quickReportName;
					}
				}
			}
			// fileType is appended for every non-empty output extension, including ESS URLs.
			String outputFileExtension = myResponse.getOutputFileType();
			if (quickReportName != null && (!viewerFlag || pendingStatus)) {
				buffa.append("&outputname=");
				buffa.append(StaticFuncs.encode(quickReportName));
				buffa.append(".");
				buffa.append(outputFileExtension);
				buffa.append("&saveoutput=");
				buffa.append(form.isSaveOutput());
				if (outputFileExtension != null) {
					buffa.append("&outputType=");
					buffa.append(outputFileExtension);
				}
				buffa.append("&");
				buffa.append(user.getMultivolumeParameter());
			}
			if ((outputFileExtension != null)
					&& (outputFileExtension.length() > 0)) {
				buffa.append("&fileType=").append(outputFileExtension);
			}
			String searchcriteria = handlerBean
					.getParameterFromHttpRequest("searchcriteria", null);
			if (searchcriteria != null) {
				buffa.append("&searchcriteria=");
				buffa.append(StaticFuncs.encode(searchcriteria));
			}
			// Non-ESS URLs go through getReservedParameterValueFromSelf and then get the common
			// parameters.
			if (!viewerFlag) {
				String bufferString = getReservedParameterValueFromSelf(buffa
						.toString(), null, null);
				buffa = new StringBuffer(bufferString);
				buffa.append("&");
				buffa.append(commonBuf);
			}

			// A new browser window is used only when the user prefers it and the run is not an
			// unsaved immediate run without parameter definitions.
			boolean isViewInNewBrowser = false;
			if (user.isViewInNewBrowserWindow()) {
				if (form.getParameterDefinitions() != null
						|| !form.getStringSaveOutput().equalsIgnoreCase(
								"false")
						|| !form.getJobType().equalsIgnoreCase("sync")) {
					isViewInNewBrowser = true;
				}
			}
			// the report is to be viewed in a separate window
			if (bAsAttachment && isViewInNewBrowser
					&& (!viewXlsInRequester || !(isVtf || isRDVtf || isRDXtf || isRDVts))) {
				// A URL that ends in a lone "?" loses it before being opened. Example:
				// "/viewer.do?" becomes "/viewer.do".
				int onlypos = buffa.indexOf("?");
				if (buffa.length() == onlypos + 1)
				// only ends with ?
				{
					buffa.deleteCharAt(onlypos);
				}
				// The viewer opens through a script in the input page, so the user stays on the
				// form with the output settings restored from these attributes.
				request.setAttribute("javaScriptCommands", "<SCRIPT>window.open('"
						+ response.encodeURL(request.getContextPath() + buffa)
						+ "');</SCRIPT>");
				String errorPage = mapping.getInput();
				request.setAttribute("saveOutput", String.valueOf(form
						.isSaveOutput()));
				request.setAttribute("keep", form.getStringKeep());
				request.setAttribute("ifExist", form.getIfExists());
				request.setAttribute("folderType", form.getFolderType());
				request.setAttribute("absFolder", form.getAbsFolder());

				return new ActionForward(errorPage);
			} else {
				// In the current window, a "showDownloadDialog" value is added with "?" or "&",
				// depending on whether the URL already has a query.
				String downloadExt = handlerBean
						.getParameter("showDownloadDialog");
				if (downloadExt != null) {
					if (buffa.indexOf("?") == -1)
						buffa.append("?").append(
								"showDownloadDialog="
										+ StaticFuncs.encode(downloadExt));
					else
						buffa.append("&").append(
								"showDownloadDialog="
										+ StaticFuncs.encode(downloadExt));
				}

				String buffaTemp = getReservedParameterValueFromSelf(buffa
						.toString(), null, null);
				StringBuffer buffb = new StringBuffer(buffaTemp);
				buffb.append("&").append(commonBuf);
				String str = buffb.toString();

				// redirectParams is the query after the first "?". With no "?", indexOf returns -1
				// and substring(0) keeps the whole string.
				request.setAttribute("redirectParams", str.substring(str
						.indexOf('?') + 1));
				ActionForward forward = null;
				// VTF-type output viewed in the requester uses the "goto" redirect and keeps the
				// current window. Everything else forwards or redirects to the built path, as
				// directGo says.
				if (viewXlsInRequester
						&& (isVtf || isRDVtf || isRDXtf || isRDVts)) {
					forward = mapping.findForward("goto");
					setRedirectAttributes(request, buffb.toString(), false,
							false);
					request.setAttribute("__newWindow", "false");
				} else {
					forward = new ActionForward();
					forward.setPath(buffb.toString());
					forward.setRedirect(directGo);
				}
				return forward;
			}
		}
		// Reached only when the adapter returned no response and no error object.
		return null;
	}

	/**
	 * Saved output is viewed in its physical type. Example: a saved "/R/Sales.pdf" gives "pdf".
	 * SOI files and unsaved runs continue below.
	 */
	protected final String getViewingFormat(SubmitJobActionForm form,
			String outputName, String outputFormat) {
		// Only unsaved output needs the output format, otherwise the
		// viewing format is the physical file type
		if (form.isSaveOutput() && outputName != null) {
			String fileExt = StaticFuncs.getFileExtension(outputName);
			if (!"SOI".equalsIgnoreCase(fileExt)) {
				return fileExt;
			}
		}
		String viewFormat = null;

		// A blank request format falls back to the reserved "__format" value, which is trimmed
		// when present. When neither exists the result is "".
		if ((outputFormat == null || outputFormat.trim().length() <= 0)
				&& (outputFormat = getReservedParameter(form, FORMAT)) == null)
			outputFormat = "";
		else
			outputFormat = outputFormat.trim();

		// "soi" or an empty format means the default ESS viewing format. Any other value is
		// returned as given.
		if ("soi".equalsIgnoreCase(outputFormat)
				|| outputFormat.length() == 0) {
			viewFormat = StaticFuncs.getDefaultEssViewingFormat();
		} else {
			viewFormat = outputFormat;
		}
		return viewFormat;
	}

	/**
	 * @param form
	 * @return Map of the reserved "__pagesettings_" parameters and their
	 *         values, or null if there are none.
	 */
	private static Map getPageSettingsParameters(SubmitJobActionForm form) {
		// Reserved keys were stored lower-cased, so the prefix match against "__pagesettings_" is
		// case-sensitive on that lower-cased form. An empty result returns null so callers can
		// test for null alone.
		Map reservedParas = form.getReservedParameters();
		if (reservedParas != null) {
			Map settingParas = new HashMap();
			final String settingsPrefix = "__pagesettings_";
			for (Iterator iterator = reservedParas.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				if (key.indexOf(settingsPrefix) == 0) {
					settingParas.put(key, entry.getValue());
				}
			}
			if (settingParas.size() > 0) {
				return settingParas;
			}
		}
		return null;
	}

	/**
	 * @param form
	 *            the submitted form
	 * @param key
	 * @return the reserved parameter value stored under the lower-cased key
	 */
	private static String getReservedParameter(SubmitJobActionForm form,
			String key) {
		// Lower-cases the key to match how populateFormFromRequest stores reserved parameters.
		// Example: "__htmlPagination" looks up "__htmlpagination".
		Map reservedParas = form.getReservedParameters();
		if (reservedParas != null) {
			return (String) reservedParas.get(key.toLowerCase());
		}
		return null;
	}

	/**
	 * Add viewer parameters from either the request or the reserved
	 * parameters in the form.
	 * 
	 * @param requestURL
	 * @param ahb
	 *            AcRequestHandlerBean
	 * @param form
	 *            SubmitJobActionForm
	 */
	private void appendViewParameters(StringBuffer requestURL,
			AcRequestHandlerBean ahb, SubmitJobActionForm form) {
		// viewer report format parameter
		String outputFormat = ahb.getParameter(FORMAT);
		// Each viewer option follows the same rule: a request value wins and is trimmed, otherwise
		// the reserved form value is used, and only non-empty values are appended URL-encoded.
		if (outputFormat == null) {
			outputFormat = getReservedParameter(form, FORMAT);
		} else
			outputFormat = outputFormat.trim();
		if (outputFormat != null)
			outputFormat = outputFormat.trim();

		// The format is appended lower-cased. "__ivcmd=run" is added unless the format is
		// "reportlet" or the request has a non-blank "__bookMark".
		if (outputFormat != null && outputFormat.length() > 0) {
			requestURL.append("&__format="
					+ StaticFuncs.encode(outputFormat.toLowerCase()));

			// DO NOT add __ivcmd=run for reportlet
			if (!outputFormat.equalsIgnoreCase("reportlet")
					&& (ahb.getParameter("__bookMark") == null || ahb.getParameter("__bookMark").trim().length() <= 0)) {
				requestURL.append("&__ivcmd=run");
			}
		}

		// viewer toc parameter
		String aToc = ahb.getParameter("__toc");
		if (aToc == null)
			aToc = getReservedParameter(form, "__toc");
		else
			aToc = aToc.trim();
		if (aToc != null && aToc.length() > 0) {
			requestURL.append("&__toc=" + StaticFuncs.encode(aToc));
		}

		// viewer htmlPagination parameter
		String aHtmlPagination = ahb.getParameter("__htmlPagination");
		if (aHtmlPagination == null)
			aHtmlPagination = getReservedParameter(form, "__htmlPagination");
		else
			aHtmlPagination = aHtmlPagination.trim();
		if (aHtmlPagination != null && aHtmlPagination.length() > 0) {
			requestURL.append("&__htmlPagination="
					+ StaticFuncs.encode(aHtmlPagination));
		}

		// masterPage parameter
		String aMasterPage = ahb.getParameter("__masterpage");
		if (aMasterPage == null)
			aMasterPage = getReservedParameter(form, "__masterpage");
		else
			aMasterPage = aMasterPage.trim();

		if (aMasterPage != null && aMasterPage.length() > 0) {
			requestURL.append("&__masterpage=" + StaticFuncs.encode(aMasterPage));
		}

		// locale parameter
		String aLocale = ahb.getParameter("__locale");
		if (aLocale == null)
			aLocale = getReservedParameter(form, "__locale");
		else
			aLocale = aLocale.trim();
		if (aLocale != null && aLocale.length() > 0) {
			requestURL.append("&__locale=" + StaticFuncs.encode(aLocale));
		}

		// svg parameter
		String aSvg = ahb.getParameter("__svg");
		if (aSvg == null)
			aSvg = getReservedParameter(form, "__svg");
		else
			aSvg = aSvg.trim();
		if (aSvg != null && aSvg.length() > 0) {
			requestURL.append("&__svg=" + StaticFuncs.encode(aSvg));
		}

		// page parameter
		String aPage = ahb.getParameter("__page");
		if (aPage == null)
			aPage = getReservedParameter(form, "__page");
		else
			aPage = aPage.trim();
		if (aPage != null && aPage.length() > 0) {
			requestURL.append("&__page=" + StaticFuncs.encode(aPage));
		}

		// RTL parameter
		String aRtl = ahb.getParameter("__rtl");
		if (aRtl == null)
			aRtl = getReservedParameter(form, "__rtl");
		else
			aRtl = aRtl.trim();
		if (aRtl != null && aRtl.length() > 0) {
			requestURL.append("&__rtl=" + StaticFuncs.encode(aRtl));
		}

		// from_page_style parameter
		String aFromPageStyle = ahb.getParameter("__from_page_style");
		if (aFromPageStyle == null)
			aFromPageStyle = getReservedParameter(form, "__from_page_style");
		else
			aFromPageStyle = aFromPageStyle.trim();
		if (aFromPageStyle != null && aFromPageStyle.length() > 0) {
			requestURL.append("&__from_page_style="
					+ StaticFuncs.encode(aFromPageStyle));
		}

		// pageOverflow parameter
		String aPageOverflow = ahb.getParameter("__pageoverflow");
		if (aPageOverflow == null)
			aPageOverflow = getReservedParameter(form, "__pageoverflow");
		else
			aPageOverflow = aPageOverflow.trim();
		if (aPageOverflow != null && aPageOverflow.length() > 0) {
			requestURL.append("&__pageoverflow="
					+ StaticFuncs.encode(aPageOverflow));
		}

		// emitterId parameter
		String aEmitterId = ahb.getParameter("__emitterid");
		if (aEmitterId == null)
			aEmitterId = getReservedParameter(form, "__emitterid");
		else
			aEmitterId = aEmitterId.trim();
		if (aEmitterId != null && aEmitterId.length() > 0) {
			requestURL.append("&__emitterid=" + StaticFuncs.encode(aEmitterId));
		}

		// maxRows parameter
		String aMaxRows = ahb.getParameter("__maxrows");
		if (aMaxRows == null)
			aMaxRows = getReservedParameter(form, "__maxrows");
		else
			aMaxRows = aMaxRows.trim();
		if (aMaxRows != null && aMaxRows.length() > 0) {
			requestURL.append("&__maxrows=" + StaticFuncs.encode(aMaxRows));
		}

		// timeZone parameter
		String aTimeZone = ahb.getParameter("__timezone");
		if (aTimeZone == null) {
			aTimeZone = getReservedParameter(form, "__timezone");
		} else {
			aTimeZone = aTimeZone.trim();
		}

		// append timezone info
		if (aTimeZone != null && aTimeZone.length() > 0) {
			requestURL.append("&__timezone=" + StaticFuncs.encode(aTimeZone));
		}

		// bookmark parameter
		String bookMark1 = ahb.getParameter("__bookMark");
		// The request name is "__bookMark", while the reserved lookup uses "__bookmark" because
		// reserved keys are lower-case.
		if (bookMark1 == null) {
			bookMark1 = getReservedParameter(form, "__bookmark");
		} else {
			bookMark1 = bookMark1.trim();
		}

		if (bookMark1 != null && (bookMark1.length() > 0)) {
			String encodedBookMark = StaticFuncs.encode(bookMark1);

			requestURL.append("&__bookmark=").append(encodedBookMark);

			// for html, also use #, to jump to anchor
			if ("html".equalsIgnoreCase(outputFormat)) {
				// For HTML output the bookmark is also added as an anchor fragment so the browser
				// jumps to it.
				requestURL.append("&#").append(encodedBookMark);
			}
		}

		// launchiv parameter
		String aLaunchIv = ahb.getParameter("__launchiv");
		if (aLaunchIv == null)
			aLaunchIv = getReservedParameter(form, "__launchiv");
		else
			aLaunchIv = aLaunchIv.trim();
		if (aLaunchIv != null && aLaunchIv.length() > 0) {
			requestURL.append("&__launchiv=" + StaticFuncs.encode(aLaunchIv));
		}

		// user environment parameter
		String aUserEnv = ahb.getParameter("__userenv");
		if (aUserEnv == null)
			aUserEnv = getReservedParameter(form, "__userenv");
		else
			aUserEnv = aUserEnv.trim();
		if (aUserEnv != null && aUserEnv.length() > 0) {
			requestURL.append("&__userenv=" + StaticFuncs.encode(aUserEnv));
		}

		// add all page settings parameters from the request or the form
		Map pageSettingParas = Utility.getParamPageSettings(ahb);
		// Page settings read from the request take precedence, and the form's "__pagesettings_"
		// entries are used only when the request has none.
		if (pageSettingParas == null)
			pageSettingParas = getPageSettingsParameters(form);
		if (pageSettingParas != null) {
			for (Iterator iterator = pageSettingParas.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String settingValue = (String) entry.getValue();
				requestURL.append("&"
						+ StaticFuncs.encode((String) entry.getKey())
						+ "="
						+ (settingValue == null ? null : StaticFuncs
								.encode(settingValue)));
			}
		}
	}

	/**
	 * Stores an ESS viewer handler for the run in the session and returns the "goto" forward.
	 * Parameter definitions come from the form stored in the session under
	 * "AcSubmitJobActionForm", which has to be present.
	 */
	final ActionForward forwardToEssViewer(String outputName,
			String fileName, ActionMapping mapping, Map results,
			HttpServletRequest request, boolean saveOutput,
			String connectionHandle, ParameterValue[] paraValues,
			AcRequestHandlerBean acActivePortalBaseBean, String sFormat) {
		UserInfoBean user = acActivePortalBaseBean
				.getUserInfoBeanFromSession();

		if (!Utility.isSOI(sFormat)) {
			Utility.isSOI(StaticFuncs.getFileExtension(outputName));
		}

		SubmitJobActionForm myForm = (SubmitJobActionForm) request
				.getSession().getAttribute("AcSubmitJobActionForm");
		String ObjectID = null;
		// For saved output, the repository file behind ObjectID is looked up. If it is an SOI
		// file, its "name;version" replaces both the output and file names.
		if ((ObjectID = (String) results.get("ObjectID")) != null) {
			if (saveOutput) {
				IPortalGetFileDetailsAdapter2 gFileAdapter = new IPortalGetFileDetailsAdapter2();
				gFileAdapter.setFileId(ObjectID);
				gFileAdapter.setHttpRequest(request);
				gFileAdapter.setParameterHandler(acActivePortalBaseBean);
				gFileAdapter.setResultDef(new String[] { "Name", "FileType",
						"Version" });
				GetFileDetailsResponse gfdr = (GetFileDetailsResponse) gFileAdapter
						.execute();
				File f = gfdr != null ? gfdr.getFile() : null;
				if (f != null && Utility.isSOI(f.getFileType())) {
					outputName = f.getName() + ";" + f.getVersion();
					fileName = outputName;
				}
			}
		}

		// An empty format falls back to the default ESS viewing format.
		if (sFormat == null || sFormat.trim().length() <= 0)
			sFormat = StaticFuncs.getDefaultEssViewingFormat();

		// Unsaved output uses the input file's name with its extension replaced by the viewing
		// format. Saved output keeps its own name unless its extension is "soi", in which case
		// that extension is replaced the same way.
		String formatableFile = StaticFuncs.stripFileExtension(fileName)
				+ "." + sFormat;

		if (saveOutput) {
			String fileExt = StaticFuncs.getFileExtension(outputName);
			formatableFile = "soi".equalsIgnoreCase(fileExt) ? StaticFuncs
					.stripFileExtension(outputName)
					+ "." + sFormat : outputName;
		}
		Map map = new HashMap();
		map.put("fileid", ObjectID);
		map.put("connectionHandle", connectionHandle);
		ESSViewerHandler handler = new ESSViewerHandler(formatableFile,
				outputName, results, map, saveOutput, mapping, null, paraValues);

		handler.setRequestInfo(user, map);

		boolean hasVisibleParamters = false;
		boolean bOpenInNewWindow = false;
		ParameterDefinition[] parameterdefs = myForm.getParameterDefinitions();
		if (isVisibleParameterPresent(parameterdefs)) {
			hasVisibleParamters = true;
		}

		// Saved output and reports with visible parameters follow the user's new-window
		// preference. Anything else opens in the current window.
		if (saveOutput || hasVisibleParamters) {
			// saved output and reports with visible parameters follow the
			// user's new window preference
			bOpenInNewWindow = user.isViewInNewBrowserWindow();
		}

		handler.saveURLToForward(acActivePortalBaseBean, "viewessreport",
				false, bOpenInNewWindow, hasVisibleParamters);

		// The handler is keyed by its unique URL path plus "essObject", the same key execute's ESS
		// path uses.
		request.getSession().setAttribute(
				handler.getUniqueURLPath() + "essObject", handler);
		// "__from" is copied into the request so the viewer page can see where the run started.
		String cleanSession = request.getParameter("__from");
		if (cleanSession != null)
			request.setAttribute("__from", cleanSession);
		return mapping.findForward("goto");
	}

	/**
	 * Checks the names in order: __executablename, inputfile, __executableid, __report. The first
	 * non-empty one ends the check. An error is created only when all four are empty.
	 */
	static MessageItem checkRequiredParameters(AcRequestHandlerBean bean) {
		MessageItem m = null;
		String fileName = bean
				.getParameterFromHttpRequest("__executablename", "");

		if (fileName.length() <= 0) {
			fileName = bean.getParameterFromHttpRequest("inputfile", "");
			if (fileName.length() <= 0) {
				fileName = bean.getParameterFromHttpRequest("__executableid",
						"");
				if (fileName.length() <= 0) {
					fileName = bean.getParameterFromHttpRequest("__report", "");
					if (fileName.length() <= 0) {
						m = new MessageItem();
						m.setKey("ERRMSG_MISSING_REQUIRED_PARA");
						m.setLocale(bean.getJavaLocale());
						m.addArgument(" __executablename / inputfile ");
					}
				}
			}
		}
		return m;
	}

	/**
	 * Decides whether output conversion is offered and records the dependent file type. It returns
	 * a MessageItem only when the ROV dependent search fails.
	 */
	private static MessageItem setupConversionOptions(
			AcRequestHandlerBean bean, SubmitJobActionForm myForm) {
		UserInfoBean user = bean.getUserInfoBeanFromSession();
		String outputType = null;
		boolean bSupportFormat = true;

		FileType af;
		af = StaticFuncs.getFileType(myForm.getInputfile(),
				user.getServerurl(), user.getVolume(), user.getAuthid(), bean
						.getAcLocale());

		// Files that are not ROV allow a format choice when they are ROX, ROI or DATADESIGN, or
		// when conversion options list formats for either the type's extension or the file's
		// extension.
		if (af != null && !af.isROV()) {
			DocumentConversionManager docManager = DocumentConversionManager
					.instance();
			DocumentConversions docConvObj = docManager.getConversionOptions(
					bean.getRequest(), null, false, af.getName());

			// if an output format list is available for this file
			boolean bOldFormatIsAvail = false;
			if (docConvObj != null) {
				String ext1 = af.getExtension();
				String ext2 = StaticFuncs
						.getFileExtension(myForm.getInputfile());
				if (docConvObj.getOutputFormatList(ext1) != null
						|| docConvObj.getOutputFormatList(ext2) != null) {
					bOldFormatIsAvail = true;
				}
			}

			if (!af.isROX() && !af.isROI() && !af.isDATADESIGN()
					&& !bOldFormatIsAvail) {
				myForm.setOutputFormatSupported(false);
			} else {
				myForm.setOutputFormatSupported(true);
			}

			// The file's own type is stored as the dependent type so later steps can treat ROV and
			// non-ROV files the same way.
			myForm.setDependentFileType(af.getExtension());
			return null;
		}

		// for a ROV file, get the dependent File Type
		FileType dependentFile = null;
		// For ROV files the dependent type object is cached on the form per input file, so the
		// file search below runs only on the first request.
		dependentFile = myForm.getDependentTypeObject(myForm.getInputfile());

		if (dependentFile == null) {
			// not retrieved yet
			String[] RESULT_DEF = { "Id", "Name", "FileType", "Version" };

			FileSearch fileSearch = new FileSearch();
			fileSearch.setDependentFileName(myForm.getInputfile());
			AcSelectFilesAdapter selectFilesAdapter = new AcSelectFilesAdapter(
					RESULT_DEF, fileSearch);

			selectFilesAdapter.setParameterHandler(bean);
			SelectFilesResponse selectFilesResponse;
			if ((selectFilesResponse = (SelectFilesResponse) selectFilesAdapter
					.execute()) == null) {
				return selectFilesAdapter.getErrorObj();
			} else {
				File[] files = selectFilesResponse.getItemList().getFile();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						af = StaticFuncs.getFileType(files[i].getName(),
								user.getServerurl(), user.getVolume(), user
										.getAuthid(), bean.getAcLocale());
						// The first executable dependent file that has an output type is cached
						// with its file record.
						if (af != null
								&& af.isExecutable()
								&& (af.getOutputType() != null && af
										.getOutputType().length() > 0)) {
							dependentFile = af;
							myForm.setDependentTypeObject(myForm
									.getInputfile(), files[i], dependentFile);
							break;
						}

					}
				}
			}

		}
		// Conversion is allowed only as far as the dependent file permits. Its output type is
		// lower-cased.
		if (dependentFile != null && dependentFile.isExecutable()
				&& dependentFile.getOutputType() != null
				&& dependentFile.getOutputType().length() > 0) {
			outputType = dependentFile.getOutputType().toLowerCase();
			bSupportFormat = dependentFile.isOutputConversionAllowed();
		}

		if (outputType != null && outputType.length() > 0) {
			// set output name defaults
			String jobname = null;
			// The default output name is the input's base name without folder, version or
			// extension. Without an input file it is "default".
			if (myForm.getInputfile() != null
					&& myForm.getInputfile().length() > 0) {
				jobname = StaticFuncs.stripFileExtension(StaticFuncs
						.stripVersionNumber(StaticFuncs.stripFolderName(myForm
								.getInputfile(), "/")));
			} else {
				jobname = "default";
			}
			myForm.setOutputName(jobname, true);
			myForm.setOutputType(outputType);
			myForm.setOutputFormatSupported(bSupportFormat);
			return null;
		}

		return null;
	}

	protected final MessageItem populateFormFromRequest(
			AcRequestHandlerBean bean, SubmitJobActionForm form) {
		MessageItem m = null;
		bean.getUserInfoBeanFromSession();
		// Walks every request parameter name. Reserved names are stored lower-cased in a new map
		// that replaces the form's reserved parameters, and the job settings are collected into
		// locals that are applied after the loop.
		String[] paramNames = bean.getParameterNames();
		if (paramNames == null) {
			return m;
		}
		String inputDependentFileType = form.getDependentFileType();
		String jobName = null;
		String saveOutput = null;
		String outputName = null;
		String outputFolderType = null;
		String wait = null;
		String progressive = null;
		String archivePolicy = null;
		String archiveBeforeDelete = null;
		String executableName = null;
		String executableID = null;
		String ifExists = null;
		String overwrite = null;
		String keep = null;
		String numberVersions = null;

		String priorityValue = null;
		String priority = null;

		// scheduling settings
		String scheduleType = null;
		String schedulePeriod = null;
		String onceDate = null;
		String onceTime = null;
		String recurringDay = null;
		String recurringTime = null;
		String startDate = null;
		String endDate = null;

		// expiration and archive policy parameters
		String ageDays = null;
		String ageHours = null;
		String dateToDelete = null;// holds date for immediate delete
		String timeToDelete = null;// holds time for immediate delete

		String subPage = null;
		new Vector();
		String allUsers[] = null;
		String allGroups[] = null;
		String allChannels[] = null;

		Map reservedParameters = new HashMap();

		for (int i = 0; i < paramNames.length; i++) {
			String name = paramNames[i];
			logger.info("Submit Job Action-getParameterNames : " + name);

			String value = bean.getParameter(name);
			if (isReservedParameter(name)) {
				// Every reserved parameter is stored, including the ones consumed by the branches
				// below. This is what lets getReservedParameter find viewer options later.
				reservedParameters.put(name.toLowerCase(), value);
				if (name.equalsIgnoreCase("iPortalID")) {
					form.setIPortalID(bean.getParameter(name));
				}
				if (name.equalsIgnoreCase("invokeSubmit")) {
					form.setInvokeSubmit(bean.getParameter(name));
				} else if (name.equalsIgnoreCase("__jobname")) {
					jobName = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__headline")) {
					form.setHeadline(bean.getParameter(name), true);
				} else if (name.equalsIgnoreCase("__requesttype")) {
					// "scheduled" makes the job async. Any other value makes it sync.
					if ("scheduled".equalsIgnoreCase(bean.getParameter(name)))
						form.setJobType("async");
					else
						form.setJobType("sync");
				} else if (name.equalsIgnoreCase("fileType")) {
					form.setDependentFileType(bean.getParameter(name));
				} else if (name.equalsIgnoreCase("__archivePolicy")) {
					archivePolicy = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__ageDays")) {
					ageDays = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__ageHours")) {
					ageHours = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__dateToDelete")) {
					dateToDelete = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__timeToDelete")) {
					timeToDelete = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__archiveBeforeDelete")) {
					archiveBeforeDelete = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__executableName")) {
					executableName = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__executableid")) {
					executableID = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__outputfoldertype")) {
					outputFolderType = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__outputname")) {
					outputName = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__ifexists")) {
					ifExists = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__overwrite")) {
					overwrite = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__limit")) {
					keep = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__limitNumber")) {
					numberVersions = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__priority")) {
					priority = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__priorityvalue")) {
					priorityValue = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__saveoutput")) {
					saveOutput = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__versionName")) {
					form.setVersionName(bean.getParameter(name), true);
				} else if (name.equalsIgnoreCase("__progressive")) {
					progressive = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__wait")) {
					wait = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__scheduletype")) {
					scheduleType = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__scheduleperiod")) {
					schedulePeriod = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__oncedate")) {
					onceDate = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__oncetime")) {
					onceTime = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__recurringDay")) {
					recurringDay = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__recurringTime")) {
					recurringTime = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("_startdate")) {
					startDate = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__enddate")) {
					endDate = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("notificationAttachment")) {
					form.setNotificationAttachment(bean.getParameter(name));
				} else if (name.equalsIgnoreCase("notify")) {
					form.setNotify(Boolean.parseBoolean(bean.getParameter(name)));
				} else if (name.equalsIgnoreCase("notificationSupported")) {
					form.setNotificationSupported(Boolean.parseBoolean(bean
							.getParameter(name)));
				} else if (name.equalsIgnoreCase("__subpage")) {
					subPage = bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__users")) {
					allUsers = bean.getParameterValues(name);
				} else if (name.equalsIgnoreCase("__groups")) {
					allGroups = bean.getParameterValues(name);
				} else if (name.equalsIgnoreCase("__channels")) {
					allChannels = bean.getParameterValues(name);
				} else if (name.equalsIgnoreCase("__KeepROIIfSucceeded")) {
					bean.getParameter(name);
				} else if (name.equalsIgnoreCase("__KeepROIIfFailed")) {
					bean.getParameter(name);
				}
			}
		}

		// document output name
		form.setOutputDocumentPath(bean.getParameter("__outputDocName"), true);

		// The report parameter values come from the URL and the session, not from the reserved
		// names handled above.
		form.setParameters(ReportParameterUtil
				.getURLAndSessionLevelReportParameters(bean.getRequest()));

		form.setReservedParameters(reservedParameters);

		// Both "true" and "on" (a checkbox value) turn output saving on and mark that the output
		// name came from the page. Any other value turns it off.
		boolean setOutputFromTree = false;
		if (saveOutput != null) {
			if (saveOutput.equalsIgnoreCase("true")) {
				setOutputFromTree = true;
				form.setStringSaveOutput("true");
			} else if (saveOutput.equalsIgnoreCase("on")) {
				setOutputFromTree = true;
				form.setStringSaveOutput("true");
			} else {
				form.setStringSaveOutput("false");
			}
		}

		if (outputFolderType != null) {
			form.setFolderType(outputFolderType);
		}

		// get the file name from the executable id
		if (executableName == null && executableID != null) {
			// The executable's own folder becomes the default absolute output folder. Datadesign
			// files always write to an absolute folder.
			executableName = Utility.getAbsoluteFileNameFromID(executableID,
					bean);
		}
		if (executableName != null) {
			form.setInputfile(executableName, true);
			form.setAbsFolder(StaticFuncs.getFolderFromFilename(executableName), true);
			if ("datadesign".equalsIgnoreCase(StaticFuncs
					.getFileExtension(executableName))) {
				form.setFolderType("absolute");
			}
		}

		if (jobName != null) {
			form.setJobName(jobName, true);
		}

		// An output name that starts with "/" also sets the absolute folder. Example:
		// "/Reports/Sales.pdf" gives folder type "absolute", folder "/Reports", name "Sales" and
		// output type "pdf". A relative name sets only the name and type.
		if (outputName != null) {
			String shortOutputName = StaticFuncs.stripFolderName(outputName,
					"/");

			String tmpFolderName = null;
			if (outputName.trim().length() > 0
					&& outputName.trim().charAt(0) == '/') {
				tmpFolderName = StaticFuncs.getFolderFromFilename(outputName);
			}
			if (tmpFolderName != null) {
				form.setFolderType("absolute");
				form.setAbsFolder(tmpFolderName, true);

				form.setOutputName(StaticFuncs
						.stripFileExtension(shortOutputName), true);
				form.setOutputType(com.obvivio.activeportal.utils.Utility
						.getExtensionFromPath(shortOutputName));
			} else {
				form.setOutputName(StaticFuncs
						.stripFileExtension(outputName), true);
				form.setOutputType(com.obvivio.activeportal.utils.Utility
						.getExtensionFromPath(outputName));
			}
		} else if (executableName != null) {
			// Without an output name, it defaults to the executable's base name.
			String strippedName = StaticFuncs.stripFileExtension(executableName);
			form.setOutputName(StaticFuncs.stripVersionNumber(StaticFuncs
					.stripFolderName(strippedName, "/")), true);
		}

		// The viewer format comes from "outputFormat", then "__format". If both are missing, it is
		// derived from the executable type, starting from "ROI".
		String viewerOutputFormat = bean.getParameter("outputFormat");
		if (viewerOutputFormat == null || viewerOutputFormat.length() <= 0)
			viewerOutputFormat = bean.getParameter(FORMAT);

		if (viewerOutputFormat == null) {
			viewerOutputFormat = "ROI";
			String exe = null;
			if (executableName != null) {
				exe = StaticFuncs.getFileExtension(executableName);
			}
			if (exe != null) {
				// A ROV executable without a known dependent type is resolved here, so the checks
				// below see the real executable type.
				if (Utility.isROV(exe)
						&& (inputDependentFileType == null || "".equalsIgnoreCase(inputDependentFileType))) {
					inputDependentFileType = Utility.getExecutableFileType(
							bean, executableName, form);
					form.setDependentFileType(inputDependentFileType);
				}
				if (Utility.isRPTDESIGN(exe)
						|| Utility.isRPTDESIGN(inputDependentFileType)) {
					viewerOutputFormat = "rptdocument";
				} else if (Utility.isWEBRPTDESIGN(exe)
						|| Utility.isWEBRPTDESIGN(inputDependentFileType)) {
					viewerOutputFormat = "bizdocument".toUpperCase();
				} else if (Utility.isSOX(exe)
						|| Utility.isSOX(inputDependentFileType)) {
					// SOX and old ESS documents keep the output type given on the page only when
					// saving was requested there. Otherwise they use "SOI" or "XLS".
					if (setOutputFromTree && outputName != null) {
						viewerOutputFormat = form.getOutputType();
					} else {
						viewerOutputFormat = "SOI";
					}
				} else if (Utility.isJavaDocument(exe)
						|| Utility.isJavaDocument(inputDependentFileType)) {
					viewerOutputFormat = form.getOutputType();
				} else if (Utility.isOldeSSDocument(exe)
						|| Utility.isOldeSSDocument(inputDependentFileType)) {
					if (setOutputFromTree && outputName != null) {
						viewerOutputFormat = form.getOutputType();
					} else {
						viewerOutputFormat = "XLS";
					}
				} else if (StaticFuncs.isDataMartFile(exe)) {
					viewerOutputFormat = "data";
				}
			}
		}
		form.setOutputFormat(viewerOutputFormat);

		// "wait" overrides "progressive"
		if (wait != null) {
			// "__wait" takes precedence over "__progressive". Only "nowait" turns progressive
			// viewing on.
			if (wait.equalsIgnoreCase("nowait")) {
				form.setProgressive(true);
			} else {
				form.setProgressive(false);
			}
		} else if (progressive != null) {
			if (progressive.equalsIgnoreCase("true")) {
				form.setProgressive(true);
			} else if (progressive.equalsIgnoreCase("on")) {
				form.setProgressive(true);
			} else {
				form.setProgressive(false);
			}
		}

		// see if the user specified an archive policy
		if (archivePolicy != null) {
			// "folder" keeps the folder's archive rules. "age" converts to minutes: days × 24 +
			// hours, then × 60. Example: 2 days and 5 hours give 53 hours, stored as "3180".
			// "date" keeps the given delete date and time.
			if (archivePolicy.equals("folder")) {
				form.setArchivePolicy(archivePolicy);
			} else if (archivePolicy.equals("age")) {
				// A value that cannot be parsed returns its error at once, so none of the settings
				// after this point reach the form.
				int totalHours = 0;
				if (ageDays != null) {
					try {
						totalHours += (Integer.parseInt(ageDays)) * 24;
					} catch (NumberFormatException nfe) {
						m = Utility.createErrorObj(
								"ERRMSG_FAILED_PARSE_AGEDAYS", null, null);
						return m;
					}
				}
				if (ageHours != null) {
					try {
						totalHours += Integer.parseInt(ageHours);
					} catch (NumberFormatException nfe) {
						m = Utility.createErrorObj(
								"ERRMSG_FAILED_PARSE_AGEHOURS", null, null);
						return m;
					}
				}
				totalHours *= 60;// convert to minutes
				form.setExpireAge(String.valueOf(totalHours));

				form.setArchivePolicy(archivePolicy);
			} else if (archivePolicy.equals("date")) {
				form.setExpireDate(dateToDelete, true);
				form.setExpireTime(timeToDelete, true);
				form.setArchivePolicy(archivePolicy);
			}

			if (archiveBeforeDelete != null
					&& archiveBeforeDelete.equalsIgnoreCase("true")) {
				form.setArchiveBeforeDelete(true);
			} else {
				form.setArchiveBeforeDelete(false);
			}
		}

		// see if the user chose the job priority value
		if (priority != null) {
			// Named priorities map to 800, 500 and 200. Other text goes through Integer.decode, so
			// "0x1F4" gives 500.
			if ("High".equalsIgnoreCase(priority.trim())) {
				form.setPriority(800);
			} else if ("Medium".equalsIgnoreCase(priority.trim())) {
				form.setPriority(500);
			} else if ("Low".equalsIgnoreCase(priority.trim())) {
				form.setPriority(200);
			} else {
				form.setPriority((Integer.decode(priority)).intValue());
			}
		} else if (priorityValue != null) {
			form.setPriority((Integer.decode(priorityValue)).intValue());
		}

		if (ifExists != null) {
			// Only a "create" or "replace" prefix sets ifExists. The older "__overwrite" parameter
			// is read only when "__ifexists" is absent, and only a "new" prefix has an effect.
			if (ifExists.toLowerCase().trim().startsWith("create")) {
				form.setIfExists("create");
			}
			if (ifExists.toLowerCase().trim().startsWith("replace")) {
				form.setIfExists("replace");
			}
		} else if (overwrite != null) {
			if (overwrite.toLowerCase().trim().startsWith("new")) {
				form.setIfExists("create");
			}
		}
		if (ifExists != null) {
			int nVersions = -1;

			String s = ifExists.toLowerCase().trim();
			if (s.startsWith("replace")) {
				try {
					// The version count follows the keyword directly. Example: "create3" keeps 3
					// versions and sets keep to "true". A bare "replace" or "create" fails to
					// parse and leaves the count null.
					nVersions = Integer.parseInt(s.substring(7));
				} catch (NumberFormatException e) {
					nVersions = -1;
				}
			} else if (s.startsWith("create")) {
				try {
					nVersions = Integer.parseInt(s.substring(6));
					form.setStringKeep("true");
				} catch (NumberFormatException e) {
					nVersions = -1;
				}
			}
			if (nVersions != -1) {
				form.setStringKeep("true");
			}
			form.setNumVersions(nVersions == -1 ? null : String
					.valueOf(nVersions));
		} else if (keep != null && numberVersions != null) {
			int nVersions = -1;
			try {
				// Without "__ifexists", "__limit" together with "__limitNumber" gives the count,
				// accepting "replace5" or plain "5". Here a value that cannot be parsed is an
				// error.
				if (numberVersions.startsWith("replace")) {
					nVersions = Integer.parseInt(numberVersions.substring(7));
				} else {
					nVersions = Integer.parseInt(numberVersions);
				}
				form.setStringKeep("true");
			} catch (NumberFormatException e) {
				m = new MessageItem();
				m.setKey("ERRMSG_FAILED_PARSE_VERSIONS");
				return m;
			}
			form.setNumVersions(nVersions == -1 ? null : String
					.valueOf(nVersions));
		}

		// Sending a schedule period means a recurring schedule, whatever "__scheduletype" says.
		if (schedulePeriod != null)
			scheduleType = "recurring";
		if (scheduleType != null) {
			if (scheduleType.equals("immediate")) {
				form.setScheduleType("immediate");
			} else if (scheduleType.equals("once")) {
				// A one-time schedule needs both a date and a time. The date is stored before the
				// time is checked.
				form.setScheduleType("once");
				if (onceDate == null) {
					m = new MessageItem();
					m.setKey("ERRMSG_MISSING_ONCE_DATE");
					return m;
				} else {
					form.setOnceDate(onceDate, true);
					if (onceTime == null) {
						m = new MessageItem();
						m.setKey("ERRMSG_MISSING_ONCE_TIME");
						return m;
					} else {
						form.setOnceTime(onceTime, true);
					}
				}
			} else if (scheduleType.equals("recurring")) {
				form.setScheduleType("recurring");

				AcLocale acLocale = bean.getAcLocale();
				// The short date format in the user's locale is used to default the start date to
				// today.
				DateFormat formatter = acLocale.getDateInstance(DateFormat.SHORT);
				// Without "__recurringDay", the period value is translated from the old schedule
				// names to the new ones by position. A value that matches no old name is rejected.
				if (recurringDay == null) {
					recurringDay = schedulePeriod;
					if (schedulePeriod != null) {
						recurringDay = recurringDay.trim();

						// convert old values to new values to
						// support older versions of the product
						String newDefs[] = AcConstants.JSPRC_RECURRING_SCHEDULES;
						String oldDefs[] = AcConstants.JSPRC_RECURRING_SCHEDULES_OLD;

						boolean found = false;
						for (int i = 0; i < oldDefs.length; i++) {
							if (recurringDay.equalsIgnoreCase(oldDefs[i])) {
								recurringDay = newDefs[i];
								found = true;
							}
						}

						if (!found) {
							m = new MessageItem();
							m.setKey("ERRMSG_INVALID_RECUR_DAY");
							return m;
						}

					} // end if not null
				}

				// An empty end date means no end date.
				if (endDate != null && endDate.equals(""))
					endDate = null;
				form.setEndDateUTF(endDate, true);

				if (startDate == null || startDate.equals("")) {
					startDate = formatter.format(new Date());
				}
				form.setStartDateUTF(startDate, true);

				if (recurringDay == null) {
					m = new MessageItem();
					m.setKey("ERRMSG_MISSING_RECUR_DAY");
					return m;
				}
				if (recurringTime == null) {
					m = new MessageItem();
					m.setKey("ERRMSG_MISSING_RECUR_TIME");
					return m;
				}
				// The day is upper-cased and trimmed, then has to match one of the current
				// recurring schedule names exactly.
				String day = recurringDay.toUpperCase().trim();
				String days[] = AcConstants.JSPRC_RECURRING_SCHEDULES;
				boolean found = false;
				for (int i = 0; i < days.length; i++) {
					if (day.equals(days[i])) {
						found = true;
						form.setRecurringDay(days[i]);
						break;
					}
				}
				if (!found) {
					m = new MessageItem();
					m.setKey("ERRMSG_INVALID_RECUR_DAY");
					return m;
				}
				form.setRecurringTime(recurringTime, true);
			}
		}

		// "save_as" selects tab 1 and "output" selects tab 2. "parameter" selects tab 1 only for
		// scheduled jobs.
		if (subPage != null) {
			if (subPage.equalsIgnoreCase("save_as")) {
				form.setSelectedTab("1");
			} else if (subPage.equalsIgnoreCase("output")) {
				form.setSelectedTab("2");
			} else if (subPage.equalsIgnoreCase("parameter")) {
				if ("async".equalsIgnoreCase(form.getJobType())) {
					form.setSelectedTab("1");
				}
			}
		}

		// The notification lists change only when the request sends a non-empty list, so an absent
		// parameter keeps the earlier selection.
		if (allUsers != null && allUsers.length != 0) {
			form.setNotifyUsersByName(allUsers);
		}
		if (allGroups != null && allGroups.length != 0) {
			form.setNotifyGroupsByName(allGroups);
		}
		if (allChannels != null && allChannels.length != 0) {
			form.setNotifyChannelsByName(allChannels);
		}

		return m;
	}

	public void addReportParameter(Vector parameterValues, String pName,
			String pValue) {

		ParameterValue v = new ParameterValue();
		v.setName(pName);
		v.setValue(pValue);
		// A null value is recorded with the null flag set, not as an empty string.
		v.setValueIsNull((pValue == null) ? Boolean.TRUE : Boolean.FALSE);

		parameterValues.add(v);

	}

	protected final MessageItem loadReportParameters(HttpServletRequest request,
			AcRequestHandlerBean bean, ActionForm form, String fileName,
			String fileExtension, boolean setParaValues) {
		// For ROV files the dependent type is resolved and cached first, because it decides
		// between the Java and adapter loaders below.
		String fileExt = (fileExtension == null) ? StaticFuncs
				.getFileExtension(fileName) : fileExtension;
		String depFileExt = ((SubmitJobActionForm) form)
				.getDependentFileType();
		if (Utility.isROV(fileExt)
				&& (depFileExt == null || "".equalsIgnoreCase(depFileExt))) {
			depFileExt = Utility.getExecutableFileType(bean, fileName,
					(SubmitJobActionForm) form);
			((SubmitJobActionForm) form).setDependentFileType(depFileExt);
		}
		boolean isJavaReport = false;
		// Java documents that are not SOI have no parameters to load. The method returns null
		// without marking the parameters as retrieved.
		if (Utility.isJavaReport(fileExt) || Utility.isJavaReport(depFileExt)) {
			isJavaReport = true;
			boolean isSOI = Utility.isSOI(fileExt)
					|| Utility.isSOI(depFileExt);
			if (!isSOI
					&& (Utility.isJavaDocument(fileExt) || Utility
							.isJavaDocument(depFileExt))) {
				return null;
			}
		}
		// A parameter map saved under the page's window name (see executeReport) is reused when it
		// belongs to the same input file, compared case-insensitively.
		String windowName = bean.getParameter("windowName");
		Map m = null;
		if (windowName != null) {
			m = (Map) request.getSession().getAttribute(windowName);
		}
		String completeFileName = null;
		ParameterDefinition[] paramDef = null;
		ParameterValue[] paramValue = null;
		ArrayList structureNames = null;
		if ((m != null) && (!m.isEmpty())) {
			for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
				Map.Entry mr = (Map.Entry) i.next();
				String s = mr.getKey().toString();
				if (s.equalsIgnoreCase("parameterValue")) {
					paramValue = (ParameterValue[]) mr.getValue();
				} else if (s.equalsIgnoreCase("paramDefinition")) {
					paramDef = (ParameterDefinition[]) mr.getValue();
				} else if (s.equalsIgnoreCase("structureNames")) {
					structureNames = (ArrayList) mr.getValue();
				} else if (s.equalsIgnoreCase("completeFileName")) {
					completeFileName = (String) mr.getValue();
				}
			}
		}
		if ((m != null) && (m.size() > 0)
				&& completeFileName.equalsIgnoreCase(((SubmitJobActionForm) form)
						.getInputfile())) {
			((SubmitJobActionForm) form).setParameterDefinitions(paramDef);
			// Values are restored only when setParaValues allows it. The session entry is then
			// removed so it is used only once.
			if (setParaValues)
				((SubmitJobActionForm) form).setParameters(paramValue);
			((SubmitJobActionForm) form).setStructureNames(structureNames);
			request.getSession().removeAttribute(windowName);
			return null;
		} else {
			MessageItem m2;
			// Java report types use the report service directly, and all others go through
			// AcGetReportParametersAdapter. A null result marks the parameters as retrieved, so
			// execute will not load them again for this file.
			if (isJavaReport) {
				m2 = loadJavaReportParameters(request, bean, form, fileName,
						depFileExt, fileExt);
			} else {
				m2 = getReportParameters(setParaValues, form, bean, request);
			}

			if (m2 == null)
				((SubmitJobActionForm) form)
						.setIsAlreadyRetrievedParameter(true);
			return m2;
		}
	}

	/**
	 * Loads parameter definitions from the report service, expands structure and table parameters,
	 * applies the values already on the form, and fills cascading pick lists. Errors come back as
	 * MessageItems and nothing is thrown.
	 */
	private MessageItem loadJavaReportParameters(HttpServletRequest req,
			AcRequestHandlerBean handlerBean, ActionForm form,
			String fileName, String depFileExt, String fileExt) {

		IActuReportService service = null;
		ParameterDefinition[] paramDefs = null;
		try {
			// Failing to get a service returns at once. License failures also ask for a popup
			// through "showerrorinpopup".
			service = ReportServiceProxy.getService(handlerBean);
			if (service == null) {
				ResourceBundle resource = ResourceBundle.getBundle(
						"com.obvivio.activeportal.resources.ActivePortalResources",
						handlerBean.getJavaLocale());

				String errMsg = resource
						.getString("ERRMSG_FAILED_GET_REPORT_SERVICE");
				logger.warning("getJavaReportParameters: cannot get report service!");
				throw new ReportServiceException(errMsg);
			}
		} catch (ReportServiceException e) {
			return Utility.createErrorObj("ERRMSG_FAILED_GET_REPORT_SERVICE",
					e.getLocalizedMessage(), null);
		} catch (ActuLicenseException e) {
			int code = e.getErrorCode();
			req.setAttribute("showerrorinpopup", "true");
			return Utility.createErrorObj(code == 0 ? "LICENSE_ERROR" : Integer
					.toString(code), e.getLocalizedMessage(), null);
		}
		try {
			// The service is told the root type: 1 for SOI, 2 for SOX, 0 otherwise. For ROV files
			// the type comes from the dependent file.
			String ext = fileExt == null ? StaticFuncs
					.getFileExtension(fileName) : fileExt;
			// 0 = none, 1 = SOI, 2 = SOX
			int iRootType = 0;
			if (Utility.isROV(ext)) {
				if (Utility.isSOI(depFileExt)) {
					iRootType = 1;
				}
				if (Utility.isSOX(depFileExt)) {
					iRootType = 2;
				}
			} else {
				if (Utility.isSOI(ext)) {
					iRootType = 1;
				} else if (Utility.isSOX(ext)) {
					iRootType = 2;
				}
			}
			List jremParemters = service.getReportParameters(fileName,
					iRootType, handlerBean.getJavaLocale(), false, null);

			// The definitions are also stored in the session as ReportPDsInSession for later
			// requests on this file.
			paramDefs = ConversionUtil
					.convertJREMParamsToParameterDefinitionArray(jremParemters);

			// Add the parameter definition into window session.
			ReportPDsInSession pdsInSession = new ReportPDsInSession(fileName,
					paramDefs);
			pdsInSession.addReportPDsToSession(req);

		} catch (ActuReportServiceException rse) {
			// Errors are keyed by the service error code when it is non-zero, and the message of a
			// JREMException cause takes precedence.
			MessageItem ret = null;
			AxisFault axisfault = rse.getAxisFault();
			if (axisfault != null) {
				UserInfoBean user = handlerBean
						.getUserInfoBeanFromSession();
				Locale loc = Locale.getDefault();
				if (user != null)
					loc = user.getLocale();
				ret = new MessageItem(axisfault, loc);
			} else {
				Throwable cause = rse.getCause();
				String msg0 = rse.getLocalizedMessage();
				int errCode = rse.getErrorCode();
				if (cause != null && cause instanceof JREMException) {
					msg0 = cause.getLocalizedMessage();
				}

				String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
				if (errCode != 0) {
					msg = String.valueOf(errCode);
				}
				ret = Utility.createErrorObj(msg, msg0,
						cause != null ? cause.getLocalizedMessage() : null);
			}
			String msg2 = ExceptionUtil.getStackTrace(rse);
			logger.severe("getJavaReportParameters ActuReportServiceException: "
					+ msg2);
			return ret;

		} catch (ServerSoapFault e) {

			int errCode = e.getErrorCode();
			String msg0 = e.getLocalizedMessage();
			String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
			if (errCode != 0) {
				msg = String.valueOf(errCode);
			}
			MessageItem ret = Utility.createErrorObj(msg, msg0, null);
			String msg2 = ExceptionUtil.getStackTrace(e);
			logger.severe("getJavaReportParameters PopulateAxisFault: "
					+ msg2);
			return ret;
		} finally {
			// The service is released before the definitions are expanded, so the expansion below
			// makes no service calls.
			if (service != null)
				service.release();
		}
		// expand the parameter definitions and get their default values

		if (paramDefs != null && paramDefs.length > 0) {
			ArrayList pdl = new ArrayList(10);
			ArrayList pvl = new ArrayList(10);
			ArrayList sl = new ArrayList(10);
			TableParameterListBean tpl = null;
			for (int i = 0; i < paramDefs.length; i++) {

				// find structure and table parameters and expand them first
				if (paramDefs[i].getDataType().equals(DataType.Structure)) {
					// Each field of a structure parameter becomes its own definition and value,
					// with the first default record supplying field defaults. The structure's name
					// is recorded in the structure-name list.
					FieldDefinition[] fds = paramDefs[i]
							.getRecordDefinition().getFieldDefinition();
					sl.add(paramDefs[i].getName());
					Record[] defaultValues = null;
					if (paramDefs[i].getDefaultTableValues() != null) {
						defaultValues = paramDefs[i].getDefaultTableValues()
								.getRecord();
					}
					for (int j = 0; j < fds.length; j++) {
						ParameterDefinition pd;
						if (defaultValues == null) {
							pd = StaticFuncs.constructParameterDefinition(
									fds[j], paramDefs[i].getName(), null);
						} else {
							pd = StaticFuncs.constructParameterDefinition(
									fds[j], paramDefs[i].getName(),
									defaultValues[0]);
						}
						pdl.add(pd);
						pvl.add(StaticFuncs.constructParameterValue(pd));
					}
				} else if (paramDefs[i].getDataType().equals(DataType.Table)) {
					// The session's table list bean is created if missing, then cleared and tagged
					// with this file once per load, before the first table parameter is added.
					if (tpl == null) {
						tpl = (TableParameterListBean) req.getSession()
								.getAttribute(
										"com.obvivio.beans.parameters.table.list");
						if (tpl == null) {
							tpl = new TableParameterListBean();
							req.getSession().setAttribute(
									"com.obvivio.beans.parameters.table.list",
									tpl);
						}
						// clear anything that was in the bean
						tpl.clearTables();
						// and set which executable this is
						tpl.setExecutableID(fileName);
					}

					tpl.addTable(paramDefs[i]);
				}

				// Every definition is appended after its expanded fields. Structure parameters
				// therefore appear both as their fields and as themselves.
				pdl.add(paramDefs[i]);
				pvl.add(StaticFuncs.constructParameterValue(paramDefs[i]));
			}
			// The lists are copied into arrays in matching order, so definition i and value i
			// always describe the same parameter.
			ParameterDefinition[] backParamDefs = new ParameterDefinition[pdl
					.size()];
			ParameterValue[] backParamVs = new ParameterValue[pdl.size()];
			for (int i = 0; i < pdl.size(); i++) {
				backParamDefs[i] = (ParameterDefinition) pdl.get(i);
				backParamVs[i] = (ParameterValue) pvl.get(i);
			}
			((SubmitJobActionForm) form).setParameterDefinitions(backParamDefs);
			// Values already on the form replace the defaults before the form is updated. This
			// path sets values even when the caller passed setParaValues=false.
			applyUserParameterValues(((SubmitJobActionForm) form), backParamVs);
			((SubmitJobActionForm) form).setParameters(backParamVs);
			((SubmitJobActionForm) form).setStructureNames(sl);
			// populate cascading children
			populateCascadingChildren(backParamDefs, backParamVs, req, handlerBean,
					form, fileName);
		}
		return null;
	}

	private MessageItem getReportParameters(boolean setParaValues,
			ActionForm form, AcRequestHandlerBean bean, HttpServletRequest req) {
		// The adapter reads the executable from the form. It gets the dependent type, or the input
		// file's extension when no dependent type is known.
		AcGetReportParametersAdapter getReportParameterAction = new AcGetReportParametersAdapter();
		getReportParameterAction.setParameterHandler(bean);
		getReportParameterAction.setActionForm(form);

		// send the dependent file type
		String fileExtension = ((SubmitJobActionForm) form)
				.getDependentFileType();
		if (fileExtension == null || "".equalsIgnoreCase(fileExtension)) {
			String fileName = ((SubmitJobActionForm) form).getInputfile();
			if (fileName != null)
				fileExtension = StaticFuncs.getFileExtension(fileName);
		}
		getReportParameterAction.setFileType(fileExtension);

		GetReportParametersResponse myResponse;
		MessageItem m;
		if ((myResponse = (GetReportParametersResponse) getReportParameterAction
				.execute()) == null) {
			m = getReportParameterAction.getErrorObj();
		} else {
			m = null;
			// A response without a parameter list leaves the form unchanged and returns no error.
			if (myResponse.getParameterList() != null) {
				ParameterDefinition[] paramDefs = myResponse
						.getParameterList().getParameterDefinition();
				ArrayList pdl = new ArrayList(10);
				ArrayList pvl = new ArrayList(10);
				ArrayList sl = new ArrayList(10);
				TableParameterListBean tpl = null;
				for (int i = 0; i < paramDefs.length; i++) {

					// expand structure parameters into their fields
					if (DataType.Structure.equals(paramDefs[i].getDataType())) {
						// Here a structure parameter is replaced by its fields and is not added
						// itself, unlike the Java path.
						FieldDefinition[] fds = paramDefs[i]
								.getRecordDefinition().getFieldDefinition();
						sl.add(paramDefs[i].getName());
						Record[] defaultValues = null;
						if (paramDefs[i].getDefaultTableValues() != null) {
							defaultValues = paramDefs[i]
									.getDefaultTableValues().getRecord();
						}
						for (int j = 0; j < fds.length; j++) {
							ParameterDefinition pd;
							if (defaultValues == null) {
								pd = StaticFuncs
										.constructParameterDefinition(fds[j],
												paramDefs[i].getName(), null);
							} else {
								pd = StaticFuncs
										.constructParameterDefinition(fds[j],
												paramDefs[i].getName(),
												defaultValues[0]);
							}
							pdl.add(pd);
							pvl.add(StaticFuncs.constructParameterValue(pd));
						}
					} else {
						// Table parameters are registered in the session bean under the adapter's
						// executable file name.
						if (DataType.Table.equals(paramDefs[i].getDataType())) {
							if (tpl == null) {
								tpl = (TableParameterListBean) req.getSession()
										.getAttribute(
												"com.obvivio.beans.parameters.table.list");
								if (tpl == null) {
									tpl = new TableParameterListBean();
									req.getSession().setAttribute(
											"com.obvivio.beans.parameters.table.list",
											tpl);
								}
								// clear anything that was in the bean
								tpl.clearTables();
								// and set which executable this is
								tpl.setExecutableID(getReportParameterAction
										.getExecutableFileName());
							}

							tpl.addTable(paramDefs[i]);
						}

						pdl.add(paramDefs[i]);
						pvl.add(StaticFuncs.constructParameterValue(paramDefs[i]));
					}
				}
				ParameterDefinition[] backParamDefs = new ParameterDefinition[pdl
						.size()];
				ParameterValue[] backParamVs = new ParameterValue[pdl.size()];
				for (int i = 0; i < pdl.size(); i++) {
					backParamDefs[i] = (ParameterDefinition) pdl.get(i);
					backParamVs[i] = (ParameterValue) pvl.get(i);
				}
				((SubmitJobActionForm) form)
						.setParameterDefinitions(backParamDefs);
				// Values are applied and stored only when setParaValues is true. Definitions and
				// structure names are always updated.
				if (setParaValues) {
					applyUserParameterValues(((SubmitJobActionForm) form),
							backParamVs);
					((SubmitJobActionForm) form).setParameters(backParamVs);
				}
				((SubmitJobActionForm) form).setStructureNames(sl);
			}
		}
		return m;
	}

	private static void applyUserParameterValues(SubmitJobActionForm form,
			ParameterValue[] backParamVs) {

		ParameterValue[] parameterValues = form.getParameters();

		if (parameterValues == null) {
			return;
		}

		// Copies each form value to the first loaded value with the same name, ignoring case, and
		// sets the null flag from the copied value. Example: form "Region"="West" overrides the
		// loaded "region" default and sets its null flag to false.
		for (int i = 0; i < parameterValues.length; i++) {
			for (int j = 0; j < backParamVs.length; j++) {
				if (parameterValues[i].getName().equalsIgnoreCase(
						backParamVs[j].getName())) {
					String vl = parameterValues[i].getValue();

					backParamVs[j].setValue(vl);
					backParamVs[j].setValueIsNull((vl == null) ? Boolean.TRUE
							: Boolean.FALSE);

					break;
				}
			}
		}
	}

	private static MessageItem prepareConversion(HttpServletRequest request,
			AcRequestHandlerBean bean, ActionForm form, String fileName,
			String fileExtension) {

		String fileExt = fileExtension;
		String depFileExt = ((SubmitJobActionForm) form)
				.getDependentFileType();
		// ROV files are prepared with their dependent type, which is also cached on the form.
		if (Utility.isROV(fileExt)) {
			if (depFileExt == null
					|| "".equalsIgnoreCase(depFileExt)) {
				depFileExt = Utility.getExecutableFileType(bean,
						fileName, (SubmitJobActionForm) form);
			}
			((SubmitJobActionForm) form).setDependentFileType(depFileExt);
			fileExt = depFileExt;
		}

		MessageItem ioeMessage = null;
		DocumentConversions docConvObj = null;
		DocumentConversionManager docManager = DocumentConversionManager
				.instance();

		// Without conversion settings for the type, or for datadesign files, there is nothing to
		// prepare and no error.
		docConvObj = docManager.getConversionOptions(request, bean
				.getResponse(), false, fileExt);

		// If the DocumentConversions object could not be obtained,
		// nothing to prepare.
		if (docConvObj == null) {
			return null;
		}
		if (StaticFuncs.isDatadesign(fileExt)) {
			return null;
		}

		String notification = ((SubmitJobActionForm) form)
				.getNotificationAttachment();
		String format = ((SubmitJobActionForm) form).getOutputFormat();
		String outputType = null;

		// For types whose conversion jobs are supported, the notification attachment format is
		// used when notification is on and the attachment is neither empty nor "no". Otherwise the
		// form's output format is used.
		if (Utility.isJavaConversionJobSupported(fileExt)) {
			outputType = !"".equalsIgnoreCase(notification)
					&& !"no".equalsIgnoreCase(notification)
					&& ((SubmitJobActionForm) form).isNotify() ? notification
					: format;
		}

		// If the format is already the one prepared, the stored options are left alone so the
		// user's edits survive.
		if (outputType != null
				&& outputType.equalsIgnoreCase(((SubmitJobActionForm) form)
						.getConversionFormat())) {
			return ioeMessage;
		}

		// A missing or "ROI" format falls back to the first format the conversion settings list
		// for the type.
		if (outputType == null || outputType.trim().length() <= 0
				|| outputType.equalsIgnoreCase("ROI")) {
			String[] formatList = docConvObj.getOutputFormatList(fileExt);
			if (formatList != null && formatList.length > 0) {
				outputType = docConvObj.getOutputFormatList(fileExt)[0];
			}
		}

		// for java documents
		if (Utility.isJavaDocument(fileExt)
				|| Utility.isOldeSSDocument(fileExt)) {
			((SubmitJobActionForm) form).setOutputType(outputType);
			((SubmitJobActionForm) form).setOutputFormat(outputType);
		}

		((SubmitJobActionForm) form).setConversionFormat(outputType);

		// The conversion's file extension and option definitions are looked up for the chosen
		// format. initCascadingConversion runs only when options exist.
		String doc = docConvObj.getDocumentConversionFileExtension(
				fileExt, outputType);
		if (doc != null)
			((SubmitJobActionForm) form).setConversionFileExtension(doc);
		ParameterDefinition[] pdList = docConvObj
				.getDocumentConversionOptions(fileExt, outputType);

		if (pdList != null) {
			ioeMessage = DocumentConversions.initCascadingConversion(
					fileName, fileExt, pdList, request, bean
							.getResponse());

		}
		// Notification formats are set even when the type has no conversion options.
		String[] notificationOption = docConvObj
				.getNotificationList(fileExt);

		((SubmitJobActionForm) form).setNotificationTypes(notificationOption);

		// Without option definitions, the conversion definitions and values are cleared so no
		// stale options remain from an earlier format.
		if (pdList == null) {
			((SubmitJobActionForm) form).setConvParameterDefinitions(null);
			((SubmitJobActionForm) form).setConvParameters(null);
			return ioeMessage;
		}
		// Get the parameterValues back and set them out
		ParameterValue[] convPValuesBack = new ParameterValue[pdList.length];
		// Each option starts with the default value built from its definition.
		for (int i = 0; i < pdList.length; i++) {
			convPValuesBack[i] = StaticFuncs.constructParameterValue(pdList[i]);
		}

		((SubmitJobActionForm) form).setConvParameterDefinitions(pdList);
		((SubmitJobActionForm) form).setConvParameters(convPValuesBack);

		return ioeMessage;
	}

	private static MessageItem populateCascadingConversion(
			HttpServletRequest req, AcRequestHandlerBean bean,
			ActionForm form, String fileName, String fileExtension) {

		ParameterDefinition[] paramDefs = ((SubmitJobActionForm) form)
				.getConvParameterDefinitions();
		ParameterValue[] conversionParameters = ((SubmitJobActionForm) form)
				.getConvParameters();
		// Values of the options that come before the changed option's children are collected so
		// DocumentConversions can refresh those children.
		ParameterValue[] preceedingConversionParameters = ((SubmitJobActionForm) form)
				.getPrecedingParameterValuesForChangedChildren(paramDefs,
						conversionParameters, ((SubmitJobActionForm) form)
								.getChangedConversionOptions());

		MessageItem m = null;

		m = DocumentConversions.populateCascadingConversion(fileName,
				fileExtension, paramDefs,
				((SubmitJobActionForm) form).getChildParameterDefinitions(
						paramDefs,
						((SubmitJobActionForm) form)
								.getChangedConversionOptions()),
				preceedingConversionParameters, req, bean.getResponse());

		// New values are rebuilt by position. Each starts from its default and is replaced by a
		// preceding value with the same name.
		if (paramDefs != null) {
			((SubmitJobActionForm) form).setConvParameterDefinitions(paramDefs);

			ParameterValue[] backPVList = new ParameterValue[paramDefs.length];

			for (int i = 0; i < paramDefs.length; i++) {
				ParameterValue pv = StaticFuncs
						.constructParameterValue(paramDefs[i]);
				for (int j = 0; j < preceedingConversionParameters.length; j++) {
					if (paramDefs[i].getName().equals(
							preceedingConversionParameters[j].getName())) {
						pv = preceedingConversionParameters[j];
						break;
					}
				}

				// parameters without a cascading parent keep their
				// current value
				if (paramDefs[i].getCascadingParentName() == null
						|| "".equalsIgnoreCase(paramDefs[i]
								.getCascadingParentName())) {
					// Options without a cascading parent keep the value currently at the same
					// index.
					pv = conversionParameters[i];
				}

				backPVList[i] = pv;
			}
			((SubmitJobActionForm) form).setConvParameters(backPVList);
		}
		return m;
	}

	/**
	 * After a load, fills pick lists for each cascading group once, starting from the group's root
	 * parameter. When the JSAPI parameter page is off, it also fills empty autosuggest lists. The
	 * first error stops the work and is returned.
	 */
	private MessageItem populateCascadingChildren(ParameterDefinition[] paramDefs,
			ParameterValue[] backPVList, HttpServletRequest request,
			AcRequestHandlerBean bean, ActionForm form, String executableFileName) {

		String lastlyPopulatedGroupName = null;
		boolean bAultosuggestParameterPickList = Boolean.valueOf(
				StaticFuncs.getUseJSAPIParameterPage()).booleanValue();

		for (int i = 0; i < paramDefs.length; i++) {
			// Only the first child of a group triggers population. Later members of the same group
			// are skipped because all the root's children are filled in one call.
			if (paramDefs[i].getCascadingParentName() != null
					&& !paramDefs[i].getCascadingParentName().equals("")
					&& paramDefs[i].getGroup() != null
					&& !paramDefs[i].getGroup().equals(
							lastlyPopulatedGroupName)) {
				// search for the ancestor that has no parent of its own
				String name = paramDefs[i].getCascadingParentName();
				// Walks backwards through the parent names to the ancestor that has no parent.
				// Example: [Country, State(parent Country), City(parent State)] in one group: at
				// State the walk stops at index 0, so Country's value drives the refresh of all
				// its children.
				int ggp = i - 1;
				while (ggp >= 0) {
					String previousName = paramDefs[ggp].getName();
					if (previousName.equals(name)) {
						if (paramDefs[ggp].getCascadingParentName() == null
								|| paramDefs[ggp].getCascadingParentName()
										.equals("")) {
							// root ancestor found
							break;
						}
						name = paramDefs[ggp].getCascadingParentName();
					}
					ggp--;
				}

				ParameterValue[] parents = new ParameterValue[1];
				parents[0] = backPVList[ggp];
				// search for all children of this parent and populate them all
				ParameterDefinition[] children = StaticFuncs
						.getChildParameterDefinitions(paramDefs, paramDefs[ggp]);
				if (children != null) {
					MessageItem m1 = populateCascadingParameters(bean, form,
							executableFileName, children, parents);
					if (m1 != null)
						return m1;
				}

				// Remembering the group stops the next members of the same group from repeating
				// the refresh.
				lastlyPopulatedGroupName = paramDefs[i].getGroup();

			} else if (!bAultosuggestParameterPickList) {
				// populate the pick lists of autosuggest parameters
				ParameterDefinitionControlType ctrlType = paramDefs[i]
						.getControlType();
				// Autosuggest definitions that have no name-value list and no value list are
				// filled with an unfiltered pick list.
				String val = (ctrlType == null) ? null : ctrlType.getValue();
				if ("autosuggest".equalsIgnoreCase(val)) {
					if (paramDefs[i].getSelectNameValueList() == null
							&& paramDefs[i].getSelectValueList() == null) {
						MessageItem m1 = populatePickList(bean, form,
								paramDefs[i], executableFileName);
						if (m1 != null)
							return m1;
					}
				}
			}
		}
		return null;
	}

	protected final MessageItem populateRootParameterPickLists(
			HttpServletRequest req, AcRequestHandlerBean handlerBean,
			ActionForm form, String executableFileName) {
		// Passing nulls makes populateCascadingParameters work from the form's changed parameter
		// name.
		MessageItem m = populateCascadingParameters(handlerBean, form,
				executableFileName, null, null);
		return m;
	}

	private static void clearSelectLists(ParameterDefinition[] defCopies,
			int start) {
		// Clears both kinds of select list from index start to the end of the array.
		for (int j = start; j < defCopies.length; j++) {
			defCopies[j].setSelectNameValueList(null);
			defCopies[j].setSelectValueList(null);
		}
	}

	/**
	 * Refreshes pick lists for child definitions in order. Each child's new value is appended to
	 * the list of preceding values, so the next child is filtered by every value chosen before it.
	 */
	private MessageItem populateCascadingParameters(AcRequestHandlerBean handlerBean,
			ActionForm form, String inputFileName,
			ParameterDefinition[] defs, // null if root
			ParameterValue[] paras // null if root
	) {

		ParameterDefinition[] completeDefs = ((SubmitJobActionForm) form)
				.getParameterDefinitions();
		ParameterValue[] completeParas = ((SubmitJobActionForm) form)
				.getParameters();

		// With null arguments, the children and preceding values come from the form's changed
		// parameter name.
		if (defs == null)
			// children of the changed parameter
			defs = ((SubmitJobActionForm) form)
					.getChildParameterDefinitions(((SubmitJobActionForm) form)
							.getParameterDefinitions(),
							((SubmitJobActionForm) form)
									.getChangedParamterName());

		List changedParasCopy;
		if (paras == null)
			changedParasCopy = new LinkedList(Arrays
					.asList(((SubmitJobActionForm) form)
							.getPrecedingParameterValuesForChangedChildren(
									((SubmitJobActionForm) form)
											.getParameterDefinitions(),
									((SubmitJobActionForm) form)
											.getParameters(),
									((SubmitJobActionForm) form)
											.getChangedParamterName())));
		else
			changedParasCopy = new LinkedList(Arrays.asList(paras));

		NameValuePair list[] = null;

		MessageItem m = null;
		IActuReportService service = null;
		// If no service can be obtained, m is set and the loop below is skipped.
		try {
			service = ReportServiceProxy.getService(handlerBean);
		} catch (ReportServiceException e) {
			m = Utility.createErrorObj(
					"ERRMSG_FAILED_GET_REPORT_SERVICE",
					e.getLocalizedMessage(), null);
		}

		if (defs != null && m == null) {
			for (int i = 0; i < defs.length; i++) {
				try {
					// The values gathered so far, including children already handled in this call,
					// are converted for the service on each iteration.
					List jremParameters = ConversionUtil
							.convertSoapParameterValuesToJREMReportParameterValues((ParameterValue[]) changedParasCopy
									.toArray(new ParameterValue[changedParasCopy
											.size()]));
					String depFileExt = ((SubmitJobActionForm) form)
							.getDependentFileType();
					Map filterHierarchy = new HashMap();
					Map errors = new HashMap();
					List jremReportParametersMap = service
							.getParameterPickList(
									inputFileName,
									defs[i].getName(), defs[i].getGroup(),
									jremParameters, handlerBean
											.getJavaLocale(),
									depFileExt, filterHierarchy, errors,
									null);

					list = ConversionUtil
							.convertJREMNameValuePairsToSoapNameValuePairs(jremReportParametersMap);
				} catch (ActuReportServiceException rse) {
					AxisFault axisfault = rse.getAxisFault();
					if (axisfault != null) {

						UserInfoBean user = handlerBean
								.getUserInfoBeanFromSession();
						Locale loc = Locale.getDefault();
						if (user != null)
							loc = user.getLocale();
						m = new MessageItem(axisfault, loc);
					} else {
						Throwable cause = rse.getCause();
						String msg0 = rse.getLocalizedMessage();
						int errCode = rse.getErrorCode();
						if (cause != null && cause instanceof JREMException) {
							msg0 = cause.getLocalizedMessage();
						}

						String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
						if (errCode != 0) {
							msg = String.valueOf(errCode);
						}
						m = Utility.createErrorObj(msg, msg0, null);
					}
					String msg2 = ExceptionUtil.getStackTrace(rse);
					logger.severe("populateCascadingParameters ActuReportServiceException: "
							+ msg2);

				} catch (ServerSoapFault e) {
					int errCode = e.getErrorCode();
					String msg0 = e.getLocalizedMessage();
					String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
					if (errCode != 0) {
						msg = String.valueOf(errCode);
					}
					m = Utility.createErrorObj(msg, msg0, null);
					String msg2 = ExceptionUtil.getStackTrace(e);
					logger.severe("populateCascadingParameters PopulateAxisFault: "
							+ msg2);
				}

				ArrayOfNameValuePair sl = null;
				if (list != null) {
					sl = new ArrayOfNameValuePair(list);
				}

				ParameterDefinition parentDef = null;
				// now find which parameter changed
				for (int j = 0; j < completeDefs.length; j++) {
					// The last value in the list is treated as the parent that was picked, and its
					// definition is looked up by name.
					ParameterValue parameterPicked = (ParameterValue) changedParasCopy
							.get(changedParasCopy.size() - 1);
					if (completeDefs[j].getName().equals(
							parameterPicked.getName())) {
						parentDef = completeDefs[j];
					}
					if (!completeDefs[j].getName().equals(defs[i].getName())) {
						continue;
					}
					// found a place to update
					if (m != null) {
						// non-recoverable error: clear all dependent pick
						// lists
						clearSelectLists(defs, i);
					} else {
						// When a call has failed, the pick lists of this child and every later
						// child are cleared. Otherwise the new list is stored on the matching
						// definition.
						completeDefs[j].setSelectNameValueList(sl);
						String oldValue = parameterPicked.getValue();
						String newValue = parentDef.getDefaultValue();
						Boolean isRequired = completeDefs[j].getIsRequired();
						String vl = "";
						// The value is reset only when the parent's picked value equals the
						// parent's default, or when the parameters have not been retrieved yet.
						// Otherwise the child is set to an empty value with its null flag left
						// unchanged.
						if ((oldValue != null && newValue != null && oldValue
								.equals(newValue))
								|| !((SubmitJobActionForm) form).isAlreadyRetrievedParameters()) {
							boolean igV = completeDefs[j]
									.getDefaultValueIsNull() == null ? false
									: completeDefs[j]
											.getDefaultValueIsNull()
											.booleanValue();

							// On the first load, the current value is matched to the pick list
							// unless it is flagged null. After that, the definition's default is
							// used.
							if (!((SubmitJobActionForm) form).isAlreadyRetrievedParameters()) {
								if (completeParas[j].getValueIsNull() == null) {
									igV = false;
								} else {
									igV = completeParas[j].getValueIsNull()
											.booleanValue();
								}

								if (!igV) {
									vl = StaticFuncs
											.getCorrectDefaultValueForPickList(
													completeDefs[j],
													completeParas[j]
															.getValue(),
													handlerBean.getAcLocale());
								}
							} else {
								vl = completeDefs[j].getDefaultValue();
							}

							// A null result becomes an empty value flagged null. Required
							// parameters are never flagged null and get an empty value instead.
							if (vl == null) {
								igV = true;
								vl = "";
							}
							if (isRequired != null
									&& isRequired.booleanValue()
									&& igV == true) {
								igV = false;
								vl = "";
							}
							completeParas[j].setValueIsNull(igV);
						}

						completeParas[j].setValue(vl);
						// Appending the child makes its value part of the filter for the children
						// that follow.
						changedParasCopy.add(completeParas[j]);
					}
					break;
				}
			}

			((SubmitJobActionForm) form).setParameterDefinitions(completeDefs);
			((SubmitJobActionForm) form).setParameters(completeParas);
		}
		// The service is released once, after all children.
		if (service != null)
			service.release();
		return m;
	}

	private static MessageItem populatePickList(AcRequestHandlerBean handlerBean,
			ActionForm form, ParameterDefinition def,
			String inputFileName) {

		// Requests an unfiltered pick list for a single definition, with no parent values. The
		// list is stored only when no error occurred.
		SubmitJobActionForm myForm = (SubmitJobActionForm) form;

		NameValuePair list[] = null;

		MessageItem m = null;
		IActuReportService service = null;
		try {
			service = ReportServiceProxy.getService(handlerBean);
			List jremParameters = new ArrayList();
			String depFileExt = myForm.getDependentFileType();
			Map filterHierarchy = new HashMap(); // holds the parent :child
			// mapping
			Map errors = new HashMap();
			List jremReportParametersMap = service.getParameterPickList(
					inputFileName, def.getName(), def.getGroup(),
					jremParameters, handlerBean.getJavaLocale(),
					depFileExt, filterHierarchy, errors, null);
			list = ConversionUtil
					.convertJREMNameValuePairsToSoapNameValuePairs(jremReportParametersMap);
		} catch (ReportServiceException rse) {
			m = Utility.createErrorObj(
					"ERRMSG_FAILED_GET_REPORT_SERVICE",
					rse.getLocalizedMessage(), null);
		} catch (ActuReportServiceException rse) {
			AxisFault axisfault = rse.getAxisFault();
			if (axisfault != null) {

				UserInfoBean user = handlerBean.getUserInfoBeanFromSession();
				Locale loc = Locale.getDefault();
				if (user != null)
					loc = user.getLocale();
				m = new MessageItem(axisfault, loc);
			} else {
				Throwable cause = rse.getCause();
				String msg0 = rse.getLocalizedMessage();
				int errCode = rse.getErrorCode();
				if (cause != null && cause instanceof JREMException) {
					msg0 = cause.getLocalizedMessage();
				}

				String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
				if (errCode != 0) {
					msg = String.valueOf(errCode);
				}
				m = Utility.createErrorObj(msg, msg0, null);
			}
			String msg2 = ExceptionUtil.getStackTrace(rse);
			logger.severe("populateCascadingParameters ActuReportServiceException: "
					+ msg2);

		} catch (ServerSoapFault e) {
			int errCode = e.getErrorCode();
			String msg0 = e.getLocalizedMessage();
			String msg = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
			if (errCode != 0) {
				msg = String.valueOf(errCode);
			}
			m = Utility.createErrorObj(msg, msg0, null);
			String msg2 = ExceptionUtil.getStackTrace(e);
			logger.severe("populateCascadingParameters PopulateAxisFault: "
					+ msg2);
		} finally {
			if (service != null)
				service.release();
		}

		if (m == null && list != null) {
			def.setSelectNameValueList(new ArrayOfNameValuePair(list));
		}
		return m;
	}

	protected final void setBreadcrumbs(AcRequestHandlerBean bean,
			HttpServletResponse response, String pathName, String jobType,
			boolean bViewable) {
		String folder, it, url, label;
		Vector breadcrumbs = new Vector();
		UserInfoBean user = bean.getUserInfoBeanFromSession();

		String key = null;
		int i;

		// The first breadcrumb is the volume label linked to the root folder "/".
		folder = "/";
		// The folder link base is encoded for the response and carries the common configuration
		// parameters.
		String urlBase = response.encodeURL(bean.getRequest().getContextPath()
				+ "/getfolderitems.do");
		StringBuffer commonLocations = Utility
				.getCommonConfigureParam(user);
		if (commonLocations != null && commonLocations.length() > 0) {
			urlBase = urlBase + "?" + commonLocations;
		}
		urlBase = StaticFuncs.appendRequiredDataToBasePath(urlBase);
		url = urlBase + "folder=" + folder;

		label = Utility.getVolumeProfileLabel(user);

		breadcrumbs.add(new LinkBean(url, label));

		// Each folder in the file's path becomes a link to its cumulative path. Example:
		// "/Reports/Sales/Q.rox" gives links to "/Reports/" and "/Reports/Sales/".
		String tokens[] = StaticFuncs.getArrayFromList(StaticFuncs
				.stripFileFromPath(pathName), "/");
		for (i = 0; i < tokens.length; i++) {
			it = tokens[i];
			folder += it + "/";
			url = urlBase + "folder=" + StaticFuncs.encode(folder);
			breadcrumbs.add(new LinkBean(url, it));
		}

		String version = StaticFuncs.getVersionFromFilename(pathName);

		if (version != null && version.length() != 0) {
			version = getResources(bean.getRequest()).getMessage(
					bean.getJavaLocale(), "INDICATOR_VERSION", version);
		} else {
			version = getResources(bean.getRequest()).getMessage(
					bean.getJavaLocale(), "INDICATOR_LATEST_VERSION");
		}

		// The last crumb has no link. Its label follows the title rule in execute, except that
		// sync jobs never use the SYNCPERSIST wording.
		if (jobType.equalsIgnoreCase("async")) {
			key = "INDICATOR_TOP_SCHEDULED";
		} else {
			key = "INDICATOR_TOP_IMMEDIATE";
		}

		if (!bViewable) {
			if (jobType.equalsIgnoreCase("async")) {
				key = "INDICATOR_TOP_SCHEDULED";
			} else {
				key = "INDICATOR_TOP_IMMEDIATE_VIEW";
			}
		}

		String fn = StaticFuncs.stripFileExtension(StaticFuncs
				.stripFolderName(StaticFuncs.stripVersionNumber(pathName), "/"));
		fn = StaticFuncs.htmlEncode(fn);

		label = getResources(bean.getRequest()).getMessage(
				bean.getJavaLocale(), key, fn, version);
		breadcrumbs.add(new LinkBean("", label));

		bean.getRequest().setAttribute("breadcrumbs", breadcrumbs);
		// Marks the folder view as the selected sidebar entry for this page.
		user.setSideBarSelected("/getfolderitems.do");
	}

	/**
	 * Sets the possible output types of the given file on the form.
	 * 
	 * @param bean
	 * @param form
	 * @param fileName
	 */
	private void initOutputTypes(AcRequestHandlerBean bean,
			SubmitJobActionForm form, String fileName) {

		// Output types default to xls. They are replaced from conversion settings or from fixed
		// lists per type, and nothing changes when there is no user bean.
		String[] outputFormats = new String[] { "xls" };
		String[] notificationList = null;
		UserInfoBean user = bean.getUserInfoBeanFromSession();
		FileType af;
		String outputType = null;
		if (user != null) {
			af = StaticFuncs.getFileType(fileName,
					user.getServerurl(), user.getVolume(), user.getAuthid(), bean
							.getAcLocale());

			// A ROV file is handled as its first executable dependent file, which is cached on the
			// form. If none is found, af becomes null and the form is left unchanged.
			if (af != null && Utility.isROV(af.getName())) {
				FileType dependentFile = null;
				dependentFile = form.getDependentTypeObject(form
						.getInputfile());
				if (dependentFile == null) {
					// not retrieved yet
					final String[] RESULT_DEF = { "Id", "Name", "FileType",
							"Version" };

					FileSearch fileSearch = new FileSearch();
					fileSearch.setDependentFileName(form.getInputfile());
					AcSelectFilesAdapter selectFilesAdapter = new AcSelectFilesAdapter(
							RESULT_DEF, fileSearch);

					selectFilesAdapter.setParameterHandler(bean);
					SelectFilesResponse myResponse;
					File[] files;
					if ((myResponse = (SelectFilesResponse) selectFilesAdapter
							.execute()) != null
							&& myResponse.getItemList() != null
							&& (files = myResponse.getItemList().getFile()) != null) {
						for (int i = 0; i < files.length; i++) {
							FileType fileType = StaticFuncs.getFileType(
									files[i].getName(), user.getServerurl(),
									user.getVolume(), user.getAuthid(),
									bean.getAcLocale());
							if (fileType != null && fileType.isExecutable()) {
								dependentFile = fileType;
								form.setDependentTypeObject(form
										.getInputfile(), files[i],
										dependentFile);
								break;
							}
						}
					}
				}
				af = dependentFile;
			}
			if (af != null) {

				DocumentConversions docConvObj = null;
				// Conversion settings are read only for "enterprise" repositories.
				if ("enterprise".equalsIgnoreCase(user.getRepositoryType())) {
					DocumentConversionManager docManager = DocumentConversionManager
							.instance();

					docConvObj = docManager.getConversionOptions(bean
							.getRequest(), bean.getResponse(), false, af
							.getName());

				}
				if (docConvObj != null) {

					// A null format list from the conversion settings also sets outputFormats to
					// null, so the later fallbacks do not apply that list.
					if ((outputFormats = docConvObj.getOutputFormatList(af
							.getName())) != null) {
						form.setOutputTypes(outputFormats);
						form.setOutputType(outputFormats[0]);
					}
					notificationList = docConvObj
							.getNotificationList(af.getName());

				} else {
					form.setNotificationTypes(null);
				}

				String extension = af.getName();
				// Types that have a notification list support notification and return at once,
				// without setting an output type from the file type.
				if (notificationList != null) {
					form.setNotificationListSupported(true);
					return;
				}
				// outputs like ROX, ROI, ROV, DOV have no notification list
				boolean isROF = Utility.isROX(extension)
						|| Utility.isROV(extension)
						|| Utility.isROI(extension)
						|| Utility.isDOV(extension);

				// ROX, ROV, ROI and DOV types support notification and keep the formats found so
				// far. Every other type gets a fixed format list by extension: none for data mart
				// files, xls by default.
				if (isROF) {
					form.setNotificationListSupported(true);
				} else {
					form.setNotificationListSupported(false);

					if ("JOD".equalsIgnoreCase(extension)) {
						outputFormats = new String[] { "row", "pdf", "xls",
								"csv", "xml", "joi", "rtf" };
					} else if ("JOX".equalsIgnoreCase(extension)) {
						outputFormats = new String[] { "row", "pdf", "xls",
								"csv", "xml", "joi", "rtf" };
					} else if ("JOI".equalsIgnoreCase(extension)) {
						outputFormats = new String[] { "row", "pdf", "xls",
								"csv", "xml", "rtf" };
					} else if ("RPX".equalsIgnoreCase(extension)) {
						outputFormats = new String[] { "rpt", "rpw" };
					} else if ("SQT".equalsIgnoreCase(extension)) {
						outputFormats = new String[] { "spf", "sqw" };
					} else if (StaticFuncs.isDataMartFile(extension)) {
						// no default xls format
						outputFormats = null;
					} else {
						outputFormats = new String[] { "xls" };
					}

					form.setOutputTypes(outputFormats);
				}

				// The file type's own output type, lower-cased, takes precedence. Otherwise the
				// first available format becomes the selection.
				if ((outputType = af.getOutputType()) != null
						&& outputType.length() > 0) {
					form.setOutputType(outputType.toLowerCase());
					return;
				}
				if (outputFormats != null && outputFormats.length > 0) {
					form.setOutputType(outputFormats[0]);
				}
			} // af != null

		} // user != null
	}

	/**
	 * Running or scheduling is allowed only for users who have the documents feature.
	 */
	@Override
	public boolean hasRequiredFeature(UserInfoBean bean) {
		return bean.getFeatureOptionsBean().isDocumentsFeature();
	}

	@Override
	public String getRequiredFeature() {
		return "Documents";
	}

	/**
	 * A null message, or one without a key, is written as {"success":"success"}. Otherwise the key
	 * and localised message are sent. Write failures are only printed.
	 */
	private static void writeJsonResponse(HttpServletResponse response,
			MessageItem err_msg) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (err_msg == null || err_msg.getKey() == null) { // success
				jsonObject.put("success", "success");

			} else {
				jsonObject.put("key", err_msg.getKey());
				jsonObject.put("message", err_msg.getMessage());
			}
			response.setContentType("application/json");
			final String iPortalID = JSONSerializer.toJSON(jsonObject)
					.toString();
			response.getWriter().write(iPortalID);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
