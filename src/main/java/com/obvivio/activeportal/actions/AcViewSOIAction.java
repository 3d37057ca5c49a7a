/*
 * Handles a request to view or run a report. It resolves the current user and portal session,
 * works out which report file and extension are meant, fills the submit-job form on the first pass
 * and stores a localized page title on the request. Depending on the request parameters and the
 * report's parameter definitions, it either forwards straight to the viewer through
 * forwardToEssViewer or returns to the mapping's input page so the parameter page is shown. The
 * form keeps state between passes through its postback flag, and every exit path releases the
 * request bean before returning.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SubmitJobActionForm;
import com.obvivio.activeportal.skin.SkinManager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ParameterValue;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcViewSOIAction extends AcSubmitJobAction {
	@Override
	public ActionForward  execute(
		ActionMapping			mapping,
		ActionForm				form,
		HttpServletRequest   	request,
		HttpServletResponse		response
	) throws ServletException {

		// The bean wraps the request and response for the helper calls below; each return in this
		// method calls release() on it first, and any new exit path should do the same.
		AcRequestHandlerBean requestBean=new AcRequestHandlerBean();
		requestBean.setRequest(request);
		requestBean.setResponse(response);

		SubmitJobActionForm submitJobForm=(SubmitJobActionForm)form;
		// A missing form ends the request with a ServletException, after the bean is released.
		if (submitJobForm==null) {
			requestBean.release();
			throw new ServletException("form is null");
		}

		// set parameter values from jsapi, if needed
		setJSAPIParameterValuesToForm(requestBean,submitJobForm);

		String format = requestBean.getParameter("__format");
		UserInfoBean userInfoBean=null;

		boolean			isEnterprise=false;
		iPortalSession	iportalsession=null;
		String id=null;

		// The user bean already current on the request is preferred; otherwise one is found by the
		// portal ID carried in the form and made current, so later getCurrentUserInfoBean calls
		// see it.
		userInfoBean = requestBean.getCurrentUserInfoBean();
		if (userInfoBean!=null) {
			id=userInfoBean.getIportalid();
		} else {
			id=submitJobForm.getIPortalID();
			userInfoBean = requestBean.findUserInfoBean(id);
			if (userInfoBean!=null) requestBean.setCurrentUserInfoBean(userInfoBean);
		}

		iportalsession = IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(requestBean),id);

		// With no session for that ID, commonActionOperations runs the shared checks; a non-null
		// result is a forward name and ends the request, otherwise the ID and session are looked
		// up again from the user it left current.
		if (iportalsession==null) {
			String retParam=commonActionOperations(requestBean,response);

			if (retParam!=null) {
				requestBean.release();
				return mapping.findForward(retParam);
			}


			userInfoBean = requestBean.getCurrentUserInfoBean();
			id=userInfoBean.getIportalid(); 
			iportalsession = IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(requestBean),id);
		}

		// Read again so the bean matches whichever branch above set the current user.
		userInfoBean=requestBean.getCurrentUserInfoBean();
		isEnterprise=iportalsession.isEnterprise();

		// treeview skin with doframe set: go back to the input page
		if (isEnterprise) {
			SkinManager sm=SkinManagerEx.getInstance(request);
			String theUserSkinName = userInfoBean.getSkinName();
			// The skin type comes from the skin's access entry, and is derived from the skin name
			// only when that entry has none.
			String skinType = sm.getSkinAccess(theUserSkinName).getSkinType();
			if (skinType==null) skinType=sm.getSkinTypeFromSkinName(theUserSkinName);
			if("treeview".equals(skinType)&&
				"true".equals(requestBean.getParameterFromHttpRequest("doframe",null))) {
				requestBean.release();
				return new ActionForward(mapping.getInput());
			}
		}

		// The report name is taken in this order: the __executablename parameter, then in
		// enterprise mode the file name resolved from __executableid, then the form's input file;
		// with none of these the input page is shown.
		String reportName=requestBean.getParameterFromHttpRequest("__executablename",null);
		String execId=null;


		if (isEnterprise) {
			execId =  requestBean.getParameter("__executableid");

			if ( reportName==null && execId != null )
			{
				reportName = Utility.getAbsoluteFileNameFromID( execId, requestBean );
			}
		}

		if (reportName==null) reportName=submitJobForm.getInputfile();

		if (reportName==null) {
			requestBean.release();
			return new ActionForward(mapping.getInput());
		}

		// An explicit __filetype parameter wins over the extension taken from the report name.
		String extension=requestBean.getParameter("__filetype");
		if ( extension == null )
		{
			extension = StaticFuncs.getFileExtension( reportName );
		}


		// display SOI directly
		if (Utility.isSOI(extension)) {
			// SOI output is shown directly, so the first tab and a synchronous job are forced; the
			// title below then takes one of the sync branches.
			submitJobForm.setSelectedTab("0");
			submitJobForm.setJobType("sync");
		}

		if (!submitJobForm.isUsingJSAPIParameterPage()) 
			submitJobForm.fixUTF8();

		// Only on the first pass is the form cleared, given the executable ID and input file, and
		// filled from the request; later submissions skip this and keep the user's entries. Only
		// in enterprise mode does a fill error stop here, returning to the input page with the
		// error in __ERROR__MESSAGE.
		if (!submitJobForm.isPostback()) {
			submitJobForm.setPostback(true);
			submitJobForm.clear();
			submitJobForm.setExecutableID(execId);
			submitJobForm.setInputfile(reportName,true);

			MessageItem error=populateFormFromRequest(requestBean,submitJobForm);
			if (isEnterprise) {
				if (error!=null) {
					// display error
					request.setAttribute("__ERROR__MESSAGE",error);
					requestBean.release();

					return new ActionForward(mapping.getInput());
				}
			}
		}

		MessageItem error=checkRequiredParameters(requestBean);
		if (error!=null) {
			requestBean.release();
			return mapping.findForward(processError(request,error));
		}
	
		setBreadcrumbs(requestBean,response,submitJobForm.getInputfile(),submitJobForm.getJobType(),false);


		String	reportNameLeaf   = submitJobForm.getInputfile();
		String	jobType			 = submitJobForm.getJobType();
		String	saveOutput		 = submitJobForm.getStringSaveOutput();
			
		String	title			 = null;
		String  titleVersion	 = null;

		UserInfoBean sessionUserBean = requestBean.getUserInfoBeanFromSession();
		// If the file name carries a version, the version text uses INDICATOR_VERSION with that
		// version; otherwise it uses INDICATOR_LATEST_VERSION.
		String versionFromFilename = StaticFuncs.getVersionFromFilename(reportNameLeaf);
		if ( versionFromFilename != null && versionFromFilename.length() != 0 )
		{
			titleVersion = getResources(requestBean.getRequest()).getMessage(
						 sessionUserBean.getAcLocale().getJavaLocale(),
						 "INDICATOR_VERSION",
						 versionFromFilename
			);
		}
		else
		{
			titleVersion = getResources(requestBean.getRequest()).getMessage(
						 sessionUserBean.getAcLocale().getJavaLocale(),
						 "INDICATOR_LATEST_VERSION"
			);
		}
			
		// The title key follows the job: async gives the scheduled title, sync with saved output
		// gives the persisted title, and sync without saving gives the immediate title.
		if ( jobType.equalsIgnoreCase("async") )
		{
			title = "INDICATOR_TOP_SCHEDULED";
		}
		else if ( jobType.equalsIgnoreCase("sync") && 
				  saveOutput.equalsIgnoreCase("true") 
		)
		{
			title = "INDICATOR_TOP_SYNCPERSIST";
		}
		else if ( jobType.equalsIgnoreCase("sync") && 
				  saveOutput.equalsIgnoreCase("false") 
		)
		{
			title = "INDICATOR_TOP_IMMEDIATE";
		}

		// The report's display name is formed by stripping the version, then the folder part up to
		// "/", then the extension, and is HTML-encoded before it goes into the message with the
		// version text.
		title =  getResources(requestBean.getRequest()).getMessage( 
					 sessionUserBean.getAcLocale().getJavaLocale(),
					 title,
					 StaticFuncs.htmlEncode(StaticFuncs.stripFileExtension(StaticFuncs.stripFolderName(StaticFuncs.stripVersionNumber(reportNameLeaf),"/"))),
					 titleVersion
		);
		requestBean.getRequest().setAttribute("TITLE", title);

		// Only "viewreport" or "wait", in any case, is kept; any other value becomes null, so only
		// those two callers trigger direct viewing below.
		String fromWhere=requestBean.getParameter("fromWhere");
		if (fromWhere==null||
			 (!fromWhere.equalsIgnoreCase("viewreport")&&
			  !fromWhere.equalsIgnoreCase("wait"))) {
			fromWhere=null;
		}
		
		// Parameter definitions are loaded once per form, and a load error goes to the error page.
		// If the report still has none and the job is immediate (sync, not saved), invokeSubmit is
		// set to "true" so the report runs without a parameter page.
		if (submitJobForm.getParameterDefinitions()==null) {
			MessageItem errorMessageItem=loadReportParameters(request,requestBean,submitJobForm,reportName,extension,true);

			if (errorMessageItem!=null) {
				request.setAttribute("__ERROR__MESSAGE",errorMessageItem);

				requestBean.release();
				return mapping.findForward(processError(request,errorMessageItem));
			} else {
				// go here if we have no parameters and no parameter to be displayed
				if (submitJobForm.getParameterDefinitions()==null&&submitJobForm.getStringSaveOutput().equalsIgnoreCase("false")&&submitJobForm.getJobType().equalsIgnoreCase("sync")) {
					// invoke the submit report action
					submitJobForm.setInvokeSubmit("true");
				}
			}
		}

		// In the direct-viewing branch the output name comes from outputName, else __report, else
		// the report name itself.
		if (fromWhere!=null||submitJobForm.getInvokeSubmit().equalsIgnoreCase("true")) {
			String objectId = requestBean.getParameter("id");
			String outputName = requestBean.getParameterFromHttpRequest("outputName",null);

			if (outputName==null) {
				outputName = requestBean.getParameterFromHttpRequest("__report",null);
			}
			if (outputName==null) {
				outputName = reportName;
			}

			Utility.getCommonConfigureParam(userInfoBean);
			String connHandle = requestBean.getParameter("connectionHandle");

			boolean saveAs = submitJobForm.isSaveOutput();

			// Parameter values left in the session under __reportparam take precedence over the
			// form's, and the attribute is removed so it serves only this request.
			ParameterValue[] metaData = (ParameterValue[])request.getSession().getAttribute("__reportparam");
			if (metaData==null)
				metaData = submitJobForm.getParameters();

			request.getSession().removeAttribute("__reportparam");

			HashMap hm=new HashMap();
			hm.put("ObjectID",objectId);

			String sFormat = requestBean.getParameter("__format");

			// A blank or missing __format lets getViewingFormat choose, given the form, the output
			// name and the __format value read at the start.
			if ((sFormat==null) || (sFormat.trim().length()<=0)) {
				sFormat = getViewingFormat(submitJobForm,outputName,format);
			}

			ActionForward retForward=forwardToEssViewer(outputName,reportName,mapping,hm,request,saveAs,connHandle,metaData,
									   requestBean,sFormat);

			requestBean.release();
			return retForward;
		}

		// When the form names a changed parameter, the pick lists are rebuilt before the parameter
		// page is shown again.
		if (submitJobForm.getChangedParamterName()!=null&&!submitJobForm.getChangedParamterName().equals("")) {
			error=populateRootParameterPickLists(request,requestBean,form,reportName);
			if (error!=null) {
				// display error
				request.setAttribute("__ERROR__MESSAGE",error);
				requestBean.release();

				return mapping.findForward(processError(request,error));
			}
		} 
		
		// if fromWhere is not viewreport and we have parameters, display the parameter page
		requestBean.release();
		// Otherwise the parameter page is shown.
		return new ActionForward(mapping.getInput());

	}
}
