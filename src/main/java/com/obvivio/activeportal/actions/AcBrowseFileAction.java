/*
 * Struts action behind a folder browser. It checks portlet access, runs the shared base checks,
 * moves the working folder into the selected item and lists that folder's directories and files
 * through IPortalGetFolderItemsAdapter, then forwards to browseFile with breadcrumbs. The listings
 * go to the request as listOfFolders, listOfFiles and searchTypeOfFile. Each return releases the
 * shared AcRequestHandlerBean.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.BrowseFileActionForm;
import com.obvivio.activeportal.idapiadapter.IPortalGetFolderItemsAdapter;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalRepository;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.GetFolderItemsResponse;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcBrowseFileAction extends AcBaseAction {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException {

		AcRequestHandlerBean baseBean = new AcRequestHandlerBean();
		// requestBean, paramBean and the servlet and action locals are aliases of the same
		// objects. Setting the request on requestBean therefore also sets it for baseBean and
		// paramBean.
		AcRequestHandlerBean requestBean = baseBean;
		requestBean.setRequest(request);
		AcRequestHandlerBean paramBean = baseBean;
		HttpServletResponse servletResponse = response;
		HttpServletRequest servletRequest = request;
		AcBrowseFileAction browseFileAction = this;
		HttpRequestParamHandler httprequestparamhandler = new HttpRequestParamHandler(servletRequest, servletResponse);

		MessageItem errorObj = null;

		String isPortletStr = paramBean.getParameter("isPortlet");
		// A portlet request needs an existing iPortal session. An ID is generated from repository
		// type, user, server URL, volume and profile, then looked up in the acportalinfobean
		// session attribute. A missing repository type or user, an empty ID, a missing info bean
		// or an unknown ID all leave ips null and produce the permission-denied error.
		if (isPortletStr != null && isPortletStr.equalsIgnoreCase("true")) {

			String userName = httprequestparamhandler.getUserid();
			String repositoryType = httprequestparamhandler.getRepositoryType();
			String serverUrl = httprequestparamhandler.getiServerURL();
			String volume = httprequestparamhandler.getVolumeName();
			String volumeProfile = httprequestparamhandler.getVolumeProfile();
			String sessionID = null;
			iPortalSession ips = null;
			if ((repositoryType != null) && (repositoryType.length() > 0) && (userName != null) && (userName.length() > 0)) {
				sessionID = iPortalRepository.generateSessionID(repositoryType, userName, serverUrl, volume, volumeProfile);
			}

			if ((sessionID != null) && (sessionID.length() > 0)) {
				IPortalInfoBean iportalinfobean = (IPortalInfoBean) servletRequest.getSession().getAttribute("acportalinfobean");
				if (iportalinfobean != null) {
					ips = iportalinfobean.getIPortalSession(sessionID);
				}
			}

			if (ips == null) {
				errorObj = new MessageItem("errors.portlet.browse.permissiondenied");
				errorObj.setMessage(browseFileAction.getResources(servletRequest).getMessage("errors.portlet.browse.permissiondenied"));
			}
		}

		if (errorObj != null) {
			boolean isPortlet = baseBean.getBooleanParameter("isPortlet");
			// The error forward's path is passed as the default, and errorForward swaps in the
			// errorportlet path when isPortlet is set and that forward exists.
			ActionForward errorForward = errorForward(request, mapping.findForward("error").getPath(), mapping, errorObj, isPortlet);
			baseBean.release();
			return errorForward;
		}

		String errorKey = null;
		// Any non-null key from the base checks, such as skinerror, landing or error, is used
		// directly as the forward name.
		if ((errorKey = commonActionOperations(baseBean, response)) != null) {
			baseBean.release();
			return mapping.findForward(errorKey);
		}

		BrowseFileActionForm browseForm = (BrowseFileActionForm) form;
		if (browseForm == null) {
			throw new ServletException("form is null");
		}

		browseForm.fixUTF8();
		String browsingFolder = browseForm.getWorkingFolder();

		// A selected item moves into the folder. With working folder /Reports and directory Sales
		// the folder becomes /Reports/Sales; for a non-directory only the trailing slash is added,
		// giving /Reports/. The result is also stored as the file name, and the selection is
		// cleared.
		if (!browseForm.getSelectedItem().equalsIgnoreCase("")) {
			if (!browsingFolder.endsWith("/")) {
				browsingFolder += "/";
			}

			if ("Directory".equalsIgnoreCase(browseForm.getSelectedItemType())) {
				browsingFolder += browseForm.getSelectedItem();
			}

			browseForm.setWorkingFolder(browsingFolder);
			browseForm.setfileName(browsingFolder);
			browseForm.setSelectedItem("");
		}

		ActionForm listForm = form;
		// listForm, folderBean, listRequest and folderAction are aliases of form, baseBean,
		// request and this. The cast repeats the earlier one.
		AcRequestHandlerBean folderBean = baseBean;
		HttpServletRequest listRequest = request;
		AcBrowseFileAction folderAction = this;
		browseForm = (BrowseFileActionForm) listForm;
		String workingFolder = browseForm.getWorkingFolder();
		if (workingFolder.equalsIgnoreCase("")) {
			workingFolder = "/";
		}

		Vector<File> listOfFolders = new Vector<File>();
		Vector<File> listOfFiles = new Vector<File>();
		String searchTypeOfFile = browseForm.getSearchTypeOfFile();
		// Outside File mode, directories are fetched first. Files of searchTypeOfFile are then
		// fetched only if that succeeded and the search type is not Directory. In File mode only
		// files are fetched, and a Directory search type fetches nothing. Every success branch
		// publishes both lists, and either may be empty.
		if (!"File".equalsIgnoreCase(browseForm.getBrowseType())) {
			IPortalGetFolderItemsAdapter adapter = fetchFolderItems(folderBean, browseForm, workingFolder, listOfFolders, "Directory");
			errorObj = adapter.getErrorObj();
			if (errorObj != null) {
				;
			} else if (!"Directory".equalsIgnoreCase(searchTypeOfFile)) {
				adapter = fetchFolderItems(folderBean, browseForm, workingFolder, listOfFiles, searchTypeOfFile);
				errorObj = adapter.getErrorObj();
				if (errorObj != null) {
					;
				} else {
					listRequest.setAttribute("listOfFolders", listOfFolders);
					listRequest.setAttribute("listOfFiles", listOfFiles);
					listRequest.setAttribute("searchTypeOfFile", searchTypeOfFile);
					errorObj = null;
				}
			} else {
				listRequest.setAttribute("listOfFolders", listOfFolders);
				listRequest.setAttribute("listOfFiles", listOfFiles);
				listRequest.setAttribute("searchTypeOfFile", searchTypeOfFile);
				errorObj = null;
			}
		} else {
			if (!"Directory".equalsIgnoreCase(searchTypeOfFile)) {
				IPortalGetFolderItemsAdapter adapter = fetchFolderItems(folderBean, browseForm, workingFolder, listOfFiles, searchTypeOfFile);
				errorObj = adapter.getErrorObj();
				if (errorObj != null) {
					;
				} else {
					listRequest.setAttribute("listOfFolders", listOfFolders);
					listRequest.setAttribute("listOfFiles", listOfFiles);
					listRequest.setAttribute("searchTypeOfFile", searchTypeOfFile);
					errorObj = null;
				}
			} else {
				listRequest.setAttribute("listOfFolders", listOfFolders);
				listRequest.setAttribute("listOfFiles", listOfFiles);
				listRequest.setAttribute("searchTypeOfFile", searchTypeOfFile);
				errorObj = null;
			}
		}

		// Only the first fetch error can be seen, because later fetches are skipped after it.
		// resolveErrorForward picks login for key 6001 and error otherwise.
		if (errorObj != null) {
			baseBean.release();
			return mapping.findForward(resolveErrorForward(request, errorObj));
		}

		UserInfoBean userInfo = baseBean.getUserInfoBeanFromSession();
		buildBreadcrumbs(userInfo, request, mapping, browseForm);
		baseBean.release();
		return mapping.findForward("browseFile");
	}

	/**
	 * The name filter is added only when the selecteditem parameter is present but empty and the
	 * form filter is non-empty; the file-type condition is always added. Results are appended to
	 * the given vector, which receives files as well as folders. The adapter is returned so the
	 * caller can read its error object, and a null response adds nothing.
	 */
	private static IPortalGetFolderItemsAdapter fetchFolderItems(AcRequestHandlerBean baseBean, BrowseFileActionForm form, String workingFolder, Vector <File> listOfFolders, String type) {

		IPortalGetFolderItemsAdapter adapter = new IPortalGetFolderItemsAdapter();
		adapter.setParameterHandler(baseBean);
		if ("".equalsIgnoreCase(baseBean.getParameter("selecteditem")) && form.getFilter().length() > 0) {

			adapter.addSearchCondition(FileField.Name, form.getFilter());
		}

		adapter.setFolderName(workingFolder);
		if (form.isLatestVersionOnly()) {
			adapter.setLastestVersionOnly(true);
		}

		adapter.addSearchCondition(FileField.FileType, type);

		GetFolderItemsResponse resp = (GetFolderItemsResponse) adapter.execute();
		if (resp != null) {
			ArrayOfFile arrayOfFiles = resp.getItemList();

			// The loop bound comes from getTotalCount, not from the item list itself.
			int count = resp.getTotalCount().intValue();
			for (int i = 0; i < count; i++) {
				listOfFolders.addElement(arrayOfFiles.getFile(i));
			}
		}

		return adapter;
	}

	private void buildBreadcrumbs(UserInfoBean userInfo, HttpServletRequest request, ActionMapping mapping, BrowseFileActionForm browseForm) {

		// One LinkBean per segment of ROOT plus the working folder. Example: /A/B gives tokens
		// ROOT, A and B. ROOT becomes path / labelled by getVolumeProfileLabel, then /A and /A/B
		// follow.
		Vector<LinkBean> breadcrumbs = new Vector<LinkBean>();
		StringTokenizer st_path = new StringTokenizer("ROOT" + browseForm.getWorkingFolder(), "/");
		String buildPath = "";
		// The mapping path without its leading slash plus .do, so /browse gives the relative link
		// browse.do.
		String path = mapping.getPath() + ".do";

		if (path.charAt(0) == '/') {
			path = path.substring(1);
		}

		int len = st_path.countTokens();
		String filename = browseForm.getFileType();
		boolean isdataMart = StaticFuncs.isDataMartFile(filename);
		boolean isSelectFile = "requestPage".equalsIgnoreCase(browseForm.getFrom());
		boolean browseType = "File".equalsIgnoreCase(browseForm.getBrowseType());

		StringBuffer cfgParm = Utility.getCommonConfigureParam(userInfo);
		for (int i = 0; i < len; i++) {
			String s = st_path.nextToken();
			buildPath = buildPath + (buildPath.length() <= 0 || buildPath.charAt(buildPath.length() - 1) != '/' ? "/" : "") + s;
			if (i == 0) {
				buildPath = "/";
				s = Utility.getVolumeProfileLabel(userInfo);
			}

			StringBuffer url = new StringBuffer("");
			// The last crumb never gets a link. For a data mart file type opened from requestPage,
			// links are empty in File mode; outside File mode they also carry fileType and
			// from=requestPage.
			if (i < len - 1) {
				if (!isdataMart) {
					url = buildBrowseLink(browseForm, buildPath, path, cfgParm);
				} else if (!isSelectFile) {
					url = buildBrowseLink(browseForm, buildPath, path, cfgParm);
				} else if (!browseType) {
					url = buildBrowseLink(browseForm, buildPath, path, cfgParm);
					url.append("&fileType=").append(filename);
					url.append("&from=requestPage");
				}
			}

			LinkBean ab = new LinkBean(url.toString(), s);
			breadcrumbs.addElement(ab);
		}

		request.setAttribute(BREADCRUMBS_KEY, breadcrumbs);
		request.setAttribute("hideMyDocuments", "true");
	}

	/**
	 * Builds action?workingFolder=...&searchTypeOfFile=...&targetFormName=... with encoded values,
	 * then appends the configuration parameters when they are non-empty. A mutable buffer is
	 * returned so callers can append more.
	 */
	private static StringBuffer buildBrowseLink(BrowseFileActionForm form, String path, String action, StringBuffer cfgParm) {
		StringBuffer url = new StringBuffer(action).append("?");
		url.append("workingFolder=").append(StaticFuncs.encode(path));
		url.append("&searchTypeOfFile=").append(StaticFuncs.encode(form.getSearchTypeOfFile()));
		url.append("&targetFormName=").append(StaticFuncs.encode(form.getTargetFormName()));
		if (null != cfgParm && cfgParm.length() > 0) {
			url.append("&").append(cfgParm);
		}
		return url;
	}
}
