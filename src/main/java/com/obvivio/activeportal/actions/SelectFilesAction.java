/*
 * Handles a file search in the user's current folder. execute runs the shared checks, then updates
 * the filter settings kept in the session's user info bean from the request: it either applies the
 * posted values or resets them to defaults. It copies those settings into the form and calls
 * searchFiles. searchFiles turns the form's name pattern and show options into a list of
 * FileCondition entries, runs the search through SelectFilesAdapter, and passes the returned items
 * to categorizeFiles. buildFileTypeFilter maps the three show flags to type match strings, where a
 * leading "!" excludes a type.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.GeneralFilterActionForm;
import com.obvivio.activeportal.forms.SearchFilesActionForm;
import com.obvivio.activeportal.idapiadapter.SelectFilesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.FileTypes;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFileCondition;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.SelectFilesResponse;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelectFilesAction extends AcGetFolderItemsAction
{
	@Override
	public ActionForward execute( ActionMapping actionMapping,
								  ActionForm actionForm,
								  HttpServletRequest request,
								  HttpServletResponse response)
	{
		MessageItem errorobj;
		String forwardstr;
		AcRequestHandlerBean parameterHandler;
		// The handler wraps this request and is released before each return below.
		parameterHandler = new AcRequestHandlerBean();
		parameterHandler.setRequest(request);

		// Invoke the common actions
		if ((forwardstr = commonActionOperations(parameterHandler,response)) != null)
		{
			// A non-null forward from the common operations ends the request before the form or
			// the session is touched.
			parameterHandler.release();
			return actionMapping.findForward(forwardstr);
		}
		
		((SearchFilesActionForm)actionForm).fixUTF8();
		
		if (actionForm != null)
		{
			GeneralFilterActionForm filterForm =
							(GeneralFilterActionForm)actionForm;
			UserInfoBean userInfoBean = parameterHandler.getUserInfoBeanFromSession();
			// These two parameters decide whether the stored filter changes. If both are true,
			// apply wins because it is checked first. If neither is set, the session keeps its
			// earlier settings.
			boolean applyFilter =
					StaticFuncs.getBoolean(parameterHandler.getParameterFromHttpRequest("applyfilter", "false"), false);
			boolean resetFilter =
					StaticFuncs.getBoolean(parameterHandler.getParameterFromHttpRequest("resetFilter", "false"), false);
			
			if (applyFilter)
			{
				userInfoBean.setFilter(parameterHandler.getParameterFromHttpRequest("filter", ""));
				userInfoBean.setShowdocuments(parameterHandler.getParameterFromHttpRequest("showdocuments", "false"));
				userInfoBean.setShowexecutables(parameterHandler.getParameterFromHttpRequest("showexecutables", "false"));
				userInfoBean.setShowfolders(parameterHandler.getParameterFromHttpRequest("showfolders", "false"));
				userInfoBean.setOnlylatest(parameterHandler.getParameterFromHttpRequest("onlylatest", "false"));
				userInfoBean.setRecursive(parameterHandler.getParameterFromHttpRequest("recursive", "false"));
			}
			else if (resetFilter)
			{
				// Reset restores the defaults: an empty name filter, all three kinds shown, and
				// latest-only and recursive off.
				userInfoBean.setFilter("");
				userInfoBean.setShowdocuments("true");
				userInfoBean.setShowexecutables("true");
				userInfoBean.setShowfolders("true");
				userInfoBean.setOnlylatest("false");
				userInfoBean.setRecursive("false");
			}
			
			// Setup the action form, so we can correctly
			// show the initial state of the form
			filterForm.setFilter(userInfoBean.getFilter());
			// The session stores these settings as strings. getBoolean turns each into a form flag
			// and uses its second argument as the fallback, so the show options default to on and
			// recursive and latest-only default to off.
			filterForm.setRecursive(StaticFuncs.getBoolean(userInfoBean.isRecursive(), false));
			filterForm.setOnlyLatest(StaticFuncs.getBoolean(userInfoBean.getOnlylatest(), false));
			filterForm.setShowDocuments(StaticFuncs.getBoolean(userInfoBean.getShowdocuments(), true));
			filterForm.setShowExecutables(StaticFuncs.getBoolean(userInfoBean.getShowexecutables(), true));
			filterForm.setShowFolders(StaticFuncs.getBoolean(userInfoBean.getShowfolders(), true));
			filterForm.setApplyFilter(applyFilter);
			filterForm.setResetFilter(resetFilter);
			filterForm.setFilterEnabled(userInfoBean.isShowFilters());		
		}
		
		if ((errorobj = searchFiles( request,
								     parameterHandler,
									 (SearchFilesActionForm)actionForm)) != null)
		{
			// An error whose key is "3033" does not stop the request, which still forwards to
			// "success". Any other error goes to the forward chosen by resolveErrorForward.
			if (!errorobj.getKey().equalsIgnoreCase("3033"))
			{
				parameterHandler.release();
				return actionMapping.findForward(resolveErrorForward(request, errorobj));				
			}
		}

		parameterHandler.release();
		return actionMapping.findForward("success");
	}
	
	/**
	 * Returns null on success, or a MessageItem describing the failure. If the user's feature
	 * options lack search, it returns the permission error before any search runs.
	 */
	private MessageItem searchFiles( HttpServletRequest request,
									 AcRequestHandlerBean arh,
									 SearchFilesActionForm actionForm)
	{
		MessageItem removeentry;
		FileSearch search;
		UserInfoBean userInfoBean;
		SelectFilesAdapter selectfilesadapter;
		
		String filter = "*";
		Vector boolvec = new Vector();
		boolean applyFilter = StaticFuncs.getBoolean(arh.getParameterFromHttpRequest("applyfilter", "false"), false);
		userInfoBean = arh.getUserInfoBeanFromSession();
		// The type list comes from a request attribute. It is read only by buildFileTypeFilter, in
		// the branches that need the executable type names.
		FileTypes filetypes = (FileTypes)request.getAttribute("fileTypeList");
	
		MessageItem errorMsg;
		
		if (!userInfoBean.getFeatureOptionsBean().isSearchFeature())
		{
			errorMsg = new MessageItem("errors.functionality.permissiondenied");
			errorMsg.addArgument("Search");
			return errorMsg;		
		}
	
		setBreadcrumbs(userInfoBean,
					   arh.getRequest(),
					   userInfoBean.getCurrentfolder(),
					   getResources(arh.getRequest()).getMessage(userInfoBean.getLocale(), "search.breadcrumb.label"));

		if (actionForm != null)
		{
			filter = actionForm.getFilter();
			
			// The form text is used only when this request applied a filter and the text is not
			// blank; otherwise every name matches. Example: an applied "report" becomes "report*"
			// and then "*report*", while an unapplied filter or "   " becomes "*".
			if (!applyFilter || "".equals(filter.trim()))
			{
				filter = "*";
			}
			
			if (!filter.endsWith("*"))
				filter = filter + "*";
			if (!filter.startsWith("*"))
				filter = "*" + filter;
				
			// With no show option ticked, no type is chosen: every type is searched.
			boolvec = buildFileTypeFilter(actionForm, filetypes);
			if (boolvec == null)
				boolvec = new Vector();
		}
		
		// Do the search
		if (filter != null && filter.trim().length() > 0)
		{
			FileCondition firstCondition[]; 
			ArrayOfFileCondition conditionlist;
			int idx;
			Enumeration elem;
			
			selectfilesadapter = new SelectFilesAdapter();
			selectfilesadapter.setParameterHandler(arh);
			selectfilesadapter.setWorkingFolderName(userInfoBean.getCurrentfolder());
			
			// Latest-only and recursive are read from the session bean, which execute has already
			// updated, not from the form.
			selectfilesadapter.setLatestVersionOnly(Boolean.valueOf(userInfoBean.getOnlylatest()));
			selectfilesadapter.setRecursive(Boolean.valueOf(userInfoBean.isRecursive()));
	
			search = selectfilesadapter.getSearch();
			
			boolvec.addElement("!icd"); // dont allow .icd and .dcd
			boolvec.addElement("!dcd");
			
			// Slot 0 holds the name match and each later slot holds one FileType match. Example:
			// for the name "*report*" with folders only, the vector is
			// ["!icd","!dcd","Directory","!icd","!dcd"], so the array has six conditions.
			firstCondition = new FileCondition[boolvec.size()+1];
			firstCondition[0] = new FileCondition();
			firstCondition[0].setField(FileField.Name);
			firstCondition[0].setMatch(filter);
			idx = 1;
	
			// idx starts at 1 and advances once per vector element, filling slots 1 through the
			// vector size.
			for (elem = boolvec.elements(); elem.hasMoreElements(); idx++)
			{
				firstCondition[idx] = new FileCondition();
				firstCondition[idx].setField(FileField.FileType);
				firstCondition[idx].setMatch((String)elem.nextElement());
			}
	
			conditionlist = new ArrayOfFileCondition();
			conditionlist.setFileCondition(firstCondition);
			search.setConditionArray(conditionlist);
			
			SelectFilesResponse selectfiles_res =
								(SelectFilesResponse)selectfilesadapter.execute();
			
			// A null response means the adapter call failed, so the adapter's own error object is
			// returned to execute.
			if (selectfiles_res == null)
			{
				return selectfilesadapter.getErrorObj();
			}
	
			// categorizeFiles fills the form from the returned items, and its result becomes this
			// method's result.
			removeentry = categorizeFiles(actionForm, selectfiles_res.getItemList(), arh);
			
			// Release resources
			arh.release();
			return removeentry;
		}
		
		return null;
	}
	
	/**
	 * Returns null when no kind is shown, which searchFiles replaces with an empty vector.
	 * Otherwise the vector begins with the icd and dcd exclusions, followed by either "!name"
	 * exclusions or one positive list of allowed types, depending on which flags are set.
	 */
	private static Vector buildFileTypeFilter(GeneralFilterActionForm actionForm, FileTypes filetypes)
	{
		Enumeration elem;
		Vector bfmVector = new Vector();
		Vector nameList = null;

		// add icd & dcd to filter
		bfmVector.addElement("!icd");
		bfmVector.addElement("!dcd");

		// without a form only icd and dcd are excluded
		if (actionForm != null)
		{
			// nothing to show at all
			if (!actionForm.isShowDocuments()
					&& !actionForm.isShowExecutables()
					&& !actionForm.isShowFolders())
			{
				return null;
			}
	
			// all file types are shown, no further type filter
			if (actionForm.isShowDocuments()
					&& actionForm.isShowExecutables()
					&& actionForm.isShowFolders())
			{
				return bfmVector;
			}
			else
			{
				if (actionForm.isShowFolders())
				{
					// folders and documents: exclude the executable types
					if (actionForm.isShowDocuments())
					{
						// With folders and documents shown, each executable type name from the
						// list becomes its own "!" entry, so only executables are excluded.
						nameList = filetypes.getExecutableTypeNamesList();

						for (elem = nameList.elements(); elem.hasMoreElements();)
						{
							bfmVector.addElement("!" + (String)elem.nextElement());
						}						
					}
					else
					{
						// folders and executables
						if (actionForm.isShowExecutables())
						{
							// With folders and executables shown, the choice is one positive
							// match: "Directory" and the executable type names joined into a
							// single comma-separated string.
							bfmVector.addElement("Directory, "
													+ filetypes.getExecutableTypeNames());
						}
						else
						{
							// folders only
							bfmVector.addElement("Directory");
						}
					}
				}
				else
				{
					// documents and executables: exclude folders
					if (actionForm.isShowDocuments()
							&& actionForm.isShowExecutables())
					{
						// With documents and executables shown, only folders are excluded.
						bfmVector.addElement("!Directory");
					}
					else
					{
						if (actionForm.isShowDocuments())
						{
							// documents only: exclude folders and executable types
							bfmVector.addElement("!Directory");

							// With documents only, folders are excluded and then each executable
							// type is excluded.
							nameList = filetypes.getExecutableTypeNamesList();
							for (elem = nameList.elements(); elem.hasMoreElements();)
							{
								bfmVector.addElement("!" + (String)elem.nextElement());
							}
						}
						else
						{
							// executables only
							bfmVector.addElement(filetypes.getExecutableTypeNames());
						}
					}
				}
			}
		}
		// Without a form, only the two exclusions are returned.
		return bfmVector;
	}		
}
