/*
 * Handles a request to delete a repository file or folder. After the login check, it requires a
 * non-empty name, id or fileIDs. On an Enterprise repository, unless ignoredependents is "true",
 * it first looks the targets up and sends the user to "confirm" as soon as a lookup returns files.
 * Otherwise it runs AcDeleteFileAdapter, may move the session's current folder, and picks an
 * error, goto or success forward. The request handler is released before every return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcDeleteFileAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.SelectFilesResponse;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Document deletion action; it is available only when the user's Documents feature is on.
 */
public class AcDeleteFileAction extends AcBaseAction
{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		// The handler wraps both request and response; the adapters below read their parameters
		// from it, and it must be released on each exit path.
		AcRequestHandlerBean thisParameterHandler = new AcRequestHandlerBean();
		thisParameterHandler.setRequest(request);
		thisParameterHandler.setResponse(response);
		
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
				
		// A parameter counts as missing when absent or empty, because the default is "" and the
		// length must be above zero; for example, id= with no name and no fileIDs yields
		// ERRMSG_MISSING_REQUIRED_PARA.
		if(thisParameterHandler.getParameterFromHttpRequest("name", "").length() <= 0 &&
				thisParameterHandler.getParameterFromHttpRequest("id", "").length() <= 0 &&
				thisParameterHandler.getParameterFromHttpRequest("fileIDs", "").length() <= 0){
			requestError = new MessageItem();
			requestError.setKey("ERRMSG_MISSING_REQUIRED_PARA");
			requestError.addArgument("name/id");			
		}
			
		if(requestError!=null)
		{
			thisParameterHandler.release();
			return mapping .findForward(resolveErrorForward(request,requestError));
		}
				
		
		// An absent parameter defaults to "false", so the dependents lookup runs unless the value
		// is "true" in any letter case.
		String ignoredependents = thisParameterHandler.getParameterFromHttpRequest("ignoredependents", "false");
		UserInfoBean userInfoBean = thisParameterHandler.getUserInfoBeanFromSession();
		
		if(!ignoredependents.equalsIgnoreCase("true")){
			// Repositories of any other type skip the lookup entirely and go straight to deletion.
			if("Enterprise".equalsIgnoreCase(userInfoBean.getRepositoryType())){		
				/*
				 * if the file lookup returns any files, we ask the user to confirm the deletion.
				 */
				FileSearch fileNameSearch = new FileSearch();
				String filenames=null;
				// fileIDs takes precedence over id and name: it is split on commas and each id is
				// looked up in turn with the same FileSearch. For fileIDs=12,34, if 12 returns
				// nothing and 34 returns a file, the confirm page opens after the second lookup.
				if((filenames =thisParameterHandler.getParameterFromHttpRequest("fileIDs", null))!=null){
					String[] fileArray  = filenames.split(",");
					for(int i=0; i< fileArray.length; i++){
						fileNameSearch.setRequiredFileId(fileArray[i]);
						// Only these four columns are requested; the lookup serves just to test
						// whether any file matches.
						String[] columns = {
								"Id",
								"Name",
								"FileType",
								"Version"
						};
						AcSelectFilesAdapter adapter = new AcSelectFilesAdapter(columns, fileNameSearch);
						adapter.setParameterHandler(thisParameterHandler);
						// A null lookup response does not block deletion; the loop moves on to the
						// next id.
						SelectFilesResponse fileNamesRes = (SelectFilesResponse) adapter.execute();
						if (fileNamesRes != null)
						{
							if (fileNamesRes != null && fileNamesRes.getItemList().getFile()!=null && fileNamesRes.getItemList().getFile().length > 0){
								thisParameterHandler.release();
								return mapping.findForward("confirm");
							}
						}
					}
				}else{
					
					// Here fileIDs is absent, so id, when present, wins over name as the search
					// key.
					if(thisParameterHandler.getParameterFromHttpRequest("id", null)!=null){
						fileNameSearch.setRequiredFileId(thisParameterHandler.getParameterFromHttpRequest("id", ""));
					}else if(thisParameterHandler.getParameterFromHttpRequest("name", null)!=null){
						fileNameSearch.setRequiredFileName(thisParameterHandler.getParameterFromHttpRequest("name", ""));    		
					}
					String[] columns = {
							"Id",
							"Name",
							"FileType",
							"Version"
					};
					AcSelectFilesAdapter adapter = new AcSelectFilesAdapter(columns, fileNameSearch);
					adapter.setParameterHandler(thisParameterHandler);
					SelectFilesResponse fileNamesRes = (SelectFilesResponse) adapter.execute();
					// As in the loop, a failed or empty lookup falls through to the delete step.
					if (fileNamesRes != null)
					{
						if (fileNamesRes != null && fileNamesRes.getItemList().getFile()!=null && fileNamesRes.getItemList().getFile().length > 0){
							thisParameterHandler.release();
							return mapping.findForward("confirm");
						}
					}
				}
			}
		}
				
		// The side bar is pointed at the folder list, and one breadcrumb with an empty link and
		// the localized STATUS_INDICATOR text becomes the breadcrumbs request attribute.
		UserInfoBean userInfo = thisParameterHandler.getUserInfoBeanFromSession();
		userInfo.setSideBarSelected("/getfolderitems.do");	
		
		Vector breadcrumbs = new Vector();
		MessageResources resource = getResources(thisParameterHandler.getRequest());	
		
		String infoStatus = resource.getMessage(thisParameterHandler.getUserInfoBeanFromSession().getLocale(),"STATUS_INDICATOR");
		LinkBean statusIndicator = new LinkBean("",infoStatus);			
		breadcrumbs.add(statusIndicator);
		
		thisParameterHandler.getRequest().setAttribute("breadcrumbs",breadcrumbs);
				
		
		AcDeleteFileAdapter thisAdapter = new AcDeleteFileAdapter();
		thisAdapter.setParameterHandler(thisParameterHandler);

		// A null response means the delete failed; the adapter's error object is then stored on
		// the request and also drives the error forward below.
		AdministrateResponse response1 = (AdministrateResponse)thisAdapter.execute();
		
		
		//refer to current folder
		if(response1 == null){
			requestError = thisAdapter.getErrorObj();
			setErrorMessage(request, requestError);
		}else{
			/*
			 * the current folder in the user info bean needs change to the new folder when the 
			 * record is a folder
			 */
			 if (thisAdapter.isDirectory){
				 String folder = StaticFuncs.getFolderFromFilename(thisAdapter.fileDetail.getName());
				 thisParameterHandler.getUserInfoBeanFromSession().setCurrentfolder(folder);
			 }
		}
		
		String suffixURL = null;
		boolean treeView = false;
		boolean redirect = false;
		// In the treeview skin, both the error and the success forward are turned into redirects.
		if ("treeview".equalsIgnoreCase(userInfoBean.getSkinName()) ){
			suffixURL="doframe=false";
			treeView=true;
		}
		
		ActionForward actionFrom = null;
		if(requestError!=null)
		{
			thisParameterHandler.release();
			actionFrom=findForwardFromDashboard(thisParameterHandler,mapping,"error",suffixURL+"&error=true");
			if(treeView){
				redirect=true;
			}
		}
		else
		{
			// A redirect URL from getRedirectUrl takes priority and leads to goto with no suffix.
			String urlstring = this.getRedirectUrl(thisParameterHandler);
			if(urlstring!=null)
			{			
				actionFrom = findForwardWithCommonParams(thisParameterHandler,mapping,"goto",null);
			}
			else
			{
				// The success suffix always starts with doframe=false; only the tree view and id
				// branches add folder parameters and set redirect, otherwise the forward stays a
				// plain forward.
				String successSuffix = "doframe=false";
				if(treeView){
					redirect=true;
					// Tree view refreshes on the parent folder; parentname defaults to "/" and is
					// encoded before it is added as both folder and parentname.
					successSuffix+= "&refresh=true&folder="+StaticFuncs.encode(thisParameterHandler.getParameterFromHttpRequest("parentname", "/"))+"&parentname="+StaticFuncs.encode(thisParameterHandler.getParameterFromHttpRequest("parentname", "/"));
				}
				else if(thisParameterHandler.getParameterFromHttpRequest("id", null)!=null && thisAdapter.fileDetail!=null){
					// The deleted id must not reach the folder list: it opens the item's parent folder.
					redirect=true;
					successSuffix+= "&folder="+StaticFuncs.encode(StaticFuncs.getFolderFromFilename(thisAdapter.fileDetail.getName()));
				}
				actionFrom = findForwardWithCommonParams(thisParameterHandler,mapping,"success",successSuffix);
				
			}
		}
		
		thisParameterHandler.release();
		// The redirect flag chosen above is applied to the forward after the helper has built it.
		actionFrom.setRedirect(redirect);
		return actionFrom;		
	}
	
	@Override
	public boolean hasRequiredFeature(UserInfoBean userInfo) {
		return userInfo.getFeatureOptionsBean().isDocumentsFeature();
	}

	@Override
	public String getRequiredFeature() {
		return "Documents";
	}


}
