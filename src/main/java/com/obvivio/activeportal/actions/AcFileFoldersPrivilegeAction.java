package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.FileFoldersPrivilegeActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetFileACLAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectRolesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectUsersAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateFileAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.GetFileACLResponse;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***************************
 * Description:
 * Edits the sharing privileges (ACL) of files and folders.
 ***************************/
public class AcFileFoldersPrivilegeAction extends AcBaseAction implements Serializable
{
	public ActionForward execute( ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response ) throws ServletException
	{
		ActionForward retForward = null;
		String forwardName = null;
		FileFoldersPrivilegeActionForm mform = null;

		// create request handler
		AcRequestHandlerBean reqHandler = new AcRequestHandlerBean();
		reqHandler.setRequest( request );
		
		// Common checks may already have chosen a forward, e.g. for a session problem. In that
		// case nothing below runs.
		forwardName = commonActionOperations(reqHandler, response);
		if (forwardName != null){
			reqHandler.release();
			return mapping.findForward(forwardName);
		}
		
		//Check Share File operations 
		UserInfoBean userInfoBean = reqHandler.getUserInfoBeanFromSession();
		// Users without the share-file subfeature go straight to the error page. The form is never
		// touched.
		if (!userInfoBean.getFeatureOptionsBean().isShareFileSubfeature()){
			MessageItem error = new MessageItem("errors.functionality.permissiondenied");
			error.addArgument("ShareFile");
			
			// We will go through error page when we knew
			// for sure user don't have correct privilege 
			// and can't see normal jsp page.
			reqHandler.release();
			return mapping.findForward(resolveErrorForward(request, error));
		}
		
		mform = (FileFoldersPrivilegeActionForm)form;
		if (mform == null)
		{
			reqHandler.release();
			throw new ServletException("form is null");
		}

		// process user action
		if ("select".equalsIgnoreCase(mform.getSubmitState()))
		{
			// 1.1 add selected items from available column to selected column
			addSelectedAvailableItems( mform );
		}
		else if ("remove".equalsIgnoreCase(mform.getSubmitState()))
		{
			// 1.2 remove selected items from selected column
			removeSelectedItems( mform );
		}
		else if ("switch".equalsIgnoreCase(mform.getSubmitState()))
		{
			// 1.3 save current item's acl, switch to another item and show its acl
			// 1.3.1 get current item's access right set from access right checkbox group
			// 1.3.2 save it to the selected items vector
			// 1.3.3 show item's acl based on the new value
			saveCurrentAccessRight( mform );

			// The switch happens only when the index points at an item whose name matches the
			// posted column name. A stale index is ignored after the current rights are saved.
			String toSwitchedItem = mform.getSelectedColumn();
			int toSwitchedIndex = -1;
			
			if( toSwitchedItem != null)
				toSwitchedIndex = parseItemIndex(mform, mform.getSelectedItemIndexList());
			
			if( toSwitchedIndex >= 0 )
			{
				AcFileFoldersPrivilegeAction$AcItem item = (AcFileFoldersPrivilegeAction$AcItem) (mform.getSelectedColumnList().elementAt( toSwitchedIndex ));
				if( item!=null && toSwitchedItem.trim().equalsIgnoreCase( item.getName() ))
				{
					showItemAccessRights( mform, toSwitchedIndex );
				}
			}
		}
		else if ("enable".equalsIgnoreCase(mform.getSubmitState()))
		{
		}
		else if ("disable".equalsIgnoreCase(mform.getSubmitState()))
		{
			// Disable keeps the available list but shows an empty selected list. It returns to the
			// input page without saving.
			saveCurrentAccessRight(mform);
			
			request.setAttribute("availableColumns", mform.getAvailableColumnList());
			
			//empty selected column
			request.setAttribute("selectedColumns", new Vector<Object>());
			
			String fileName = mform.getName();
			String isFolderStr = mform.getIsfolder();
			boolean isFolder = "true".equalsIgnoreCase(isFolderStr)?true:false;

			setBreadcrumbs(reqHandler, response, fileName, isFolder);
			
			// back to the input page
			retForward = new ActionForward( mapping.getInput() );
			reqHandler.release();
			return retForward; 
		}
		else if ("done".equalsIgnoreCase(mform.getSubmitState()))
		{
		}
		else if ("cancel".equalsIgnoreCase(mform.getSubmitState()))
		{
		}
		else //response after loading from GetFileDetails, or reloading after changing availableType
		{
			// "reset" skips reloading from the request and server. Only the available list is
			// refreshed.
			boolean needToSetSubmitState = false;
			if (!("reset".equalsIgnoreCase(mform.getSubmitState())))
				needToSetSubmitState = true;
			if (needToSetSubmitState) {
				MessageItem errorObj = null;
				
				String paramName = reqHandler.getParameterFromHttpRequest( "name", "" );
				String paramId = reqHandler.getParameterFromHttpRequest( "id", "" );
				String paramFileIDs = reqHandler.getParameterFromHttpRequest("fileIDs", "");
				
				// At least one of name, id or fileIDs is required; with none the error page is
				// shown.
				if ((paramName.length() > 0) || (paramId.length() > 0) || (paramFileIDs.length() > 0))
				{
				}
				else
				{
					// parameter is required
					// 1. Message Key: ERRMSG_MISSING_REQUIRED_PARA
					// 2. Localized Argument values if defined.
					errorObj = new MessageItem();
					errorObj.setKey( "ERRMSG_MISSING_REQUIRED_PARA" );
					errorObj.setLocale( reqHandler.getUserInfoBeanFromSession().getAcLocale().getJavaLocale() );
					errorObj.addArgument( " name / id " );
				}
				// 2. Forward to ErrorPage if required
				if( errorObj != null )
				{
					reqHandler.release();
					return mapping.findForward(resolveErrorForward(request, errorObj));
				}
	
				// 2. LoadFileDetails, only when no fileIDs are given
				if( reqHandler.getParameterFromHttpRequest("fileIDs", null) == null)
				{
					errorObj = loadFileDetails( request, reqHandler, mform );
					if (errorObj != null){
						reqHandler.release();
						return mapping.findForward(resolveErrorForward(request, errorObj));
					}
				}
	
				// 3. LoadFromRequest
				// 3.1 load selected columns from request
				// 3.2 if it is from submit, change state into done
				loadFormFromRequest( reqHandler, mform );
			}
			
			// 4. Load Available Columns
			// Load Available Columns based on Filter / AvailableType information
			MessageItem errorObj = loadAvailableColumns( reqHandler, mform );
			if (errorObj != null){
				reqHandler.release();
				return mapping.findForward(resolveErrorForward(request, errorObj));
			}
		}
		
		// The state may be "done" from the button or from postback=true in loadFormFromRequest.
		if( "done".equalsIgnoreCase(mform.getSubmitState()) )
		{
			// save the ACL, then go back to the folder
			MessageItem eobj = savePrivileges(reqHandler, mform);
			
			if( eobj != null )
			{
				reqHandler.release();
				return mapping.findForward(resolveErrorForward(request, eobj));
			}
			// reset the flag
			mform.setSubmitState("");

			// forward to forwardname = success, relative path=folder to file store
			String targetFileFolder = StaticFuncs.getFolderFromFilename( mform.getName());
			
			String isFolder = mform.getIsfolder();
			String forwardPath = "folder=";
			// In multi-item sharing the return folder is the given parent. Otherwise a folder
			// returns to itself and a file to its containing folder.
			if ((mform.getAllIDs() != null) && mform.getAllIDs().length > 0){
				//Enter multiple sharing page.
				forwardPath += StaticFuncs.encode(mform.getParentName());
			}else{
				//Enter single file or folder sharing page.
				if( "true".equalsIgnoreCase( isFolder ) )
					forwardPath += StaticFuncs.encode(mform.getName());
				else
					forwardPath += StaticFuncs.encode(targetFileFolder);
			}
			
			retForward = this.findForwardWithCommonParams(reqHandler, mapping, "success", forwardPath );
			reqHandler.release();
			return retForward;
		}
		else if ("cancel".equalsIgnoreCase(mform.getSubmitState()) )
		{
			// reset the flag
			mform.setSubmitState("");

			// forward to success, with relative path = current folder
			String targetFileFolder = StaticFuncs.getFolderFromFilename( mform.getName());
			String isFolder = mform.getIsfolder();

			String forwardPath = "folder=";
			if ((mform.getAllIDs() != null) && mform.getAllIDs().length > 0){
				//Enter multiple sharing page.
				forwardPath += StaticFuncs.encode(mform.getParentName());
				retForward = this.findForwardWithCommonParams(reqHandler, mapping, "success", forwardPath);
			}else{
				//Enter single file or folder sharing page.
				if( "true".equalsIgnoreCase( isFolder ) )
					forwardPath += StaticFuncs.encode(mform.getName());
				else
					forwardPath += StaticFuncs.encode(targetFileFolder);
				retForward = this.findForwardWithCommonParams(reqHandler, mapping, "success", forwardPath);
			}

			reqHandler.release();
			return retForward;
		}

		// Note: to most the fields and lists in the ActionForm will be used by jsp.
		// so we have to set their values.
		request.setAttribute("availableColumns", mform.getAvailableColumnList());

		// onload : the first item in selected column list onselect()
		if( "yes".equalsIgnoreCase( mform.getAllowShare() ))
		{
			request.setAttribute("selectedColumns", mform.getSelectedColumnList());
		}
		else
		{
			request.setAttribute("selectedColumns", new Vector<Object>());
		}

		String fileName = mform.getName();
		String isFolderStr = mform.getIsfolder();
		boolean isFolder = "true".equalsIgnoreCase(isFolderStr)?true:false;

		setBreadcrumbs(reqHandler, response, fileName, isFolder);
		
		retForward = this.findForwardWithCommonParams(reqHandler, mapping, "", "");

		reqHandler.release();
		return retForward;
	}

	// load selected columns from request
	// carrier: selected columns, availableType, 
	private MessageItem loadFormFromRequest( AcRequestHandlerBean reqHandler, FileFoldersPrivilegeActionForm form )
	{
		// Load all ids
		String parameterAllIds = reqHandler.getParameterFromHttpRequest("fileIDs", null);
		if (parameterAllIds != null && parameterAllIds.length() > 0){
			form.setAllIDs(parameterAllIds.split(","));
		}
		
		String parameterParentName = reqHandler.getParameterFromHttpRequest("parentname", null);
		if (parameterParentName != null && parameterParentName.length() > 0){
			form.setParentName(parameterParentName);
		}
		
		String shared = reqHandler.getParameterFromHttpRequest( "shared", "" );
		if( shared.length() > 0 )
		{
			if( "true".equalsIgnoreCase(shared) )
				form.setAllowShare("yes");
			else if( "false".equalsIgnoreCase(shared) )
				form.setAllowShare("no");
		}

		// load selected columns from the "privilege" parameters
		String[] selectedColumns = reqHandler.getParameterValues("privilege");
		
		// When privilege values are present they replace the whole selected list and force sharing
		// on. Values that parsePrivilege rejects are dropped silently.
		if( selectedColumns!=null && selectedColumns.length>0 )
		{
			String[] privilege = null;
			Vector acceptedUserGroupList = new Vector();
			AcFileFoldersPrivilegeAction$AcItem tempItem = null;

			for (int i=0; i<selectedColumns.length; i++)
			{
				privilege = parsePrivilege(selectedColumns[i]);
				if (privilege != null && privilege.length == 3){
					tempItem = new AcFileFoldersPrivilegeAction$AcItem();
					tempItem.setName(privilege[1]);
					tempItem.setAccessRight(privilege[2]);
					if ("role".equalsIgnoreCase(privilege[0]))
						tempItem.setRole(true);
					else
						tempItem.setRole(false);
					
					tempItem.setDisplayName( AcFileFoldersPrivilegeAction.buildDisplayName(tempItem.getName(),
					        					tempItem.getAccessRight(),
					        					tempItem.isRole() ));
					// Add it to vector
					acceptedUserGroupList.add( tempItem );
				}
			}

			form.setSelectedColumnList( acceptedUserGroupList );
			form.setAllowShare("yes");
		}
		
		// postback=true turns this load into a save: execute sees "done" and calls savePrivileges.
		if( "true".equalsIgnoreCase( reqHandler.getParameterFromHttpRequest( "postback", "" )) )
		{
			form.setSubmitState( "done" );
		}

		return null;
	}

	// split "role|name|rights" or "user|name|rights" into its three parts
	// returns null if the value is not of that form
	private static String[] parsePrivilege( String privilege )
	{
		// Eight characters is the shortest value that can pass, e.g. "user|a|r".
		if( privilege == null || privilege.trim().length() < 8 )
		{
			return null;
		}

		String[] parts = new String[3];
		// StringTokenizer skips empty tokens, so "role||VR" yields {"role", "VR", null}. That
		// value is then rejected by the rights check.
		StringTokenizer tokenizer = new StringTokenizer( privilege.trim(), "|" );
		for( int i=0; i<3; i++ )
		{
			if( tokenizer.hasMoreTokens() )
				parts[i] = tokenizer.nextToken().trim();
		}

		if( !"role".equalsIgnoreCase( parts[0] ) && !"user".equalsIgnoreCase( parts[0] ) )
			return null;

		if( parts[1] == null || parts[1].length() <= 0 )
			return null;

		if( parts[2] == null || parts[2].length() <= 0 )
			return null;

		return parts;
	}

	// load all details for the current item
	// name, ACL, filetype, owner
	private MessageItem loadFileDetails(HttpServletRequest request,
			                            AcRequestHandlerBean reqHandler,
			                            FileFoldersPrivilegeActionForm form)
	{
		String name = reqHandler.getParameter("name");
		String filetype = reqHandler.getParameter("filetype");
		String owner = reqHandler.getParameter("owner");
		String accessType = reqHandler.getParameter("accesstype");
		// read but not used
		reqHandler.getParameter("Version");
		
		boolean calledbyApi = false;
		// The cheaper ACL-only call is used only when name, filetype, owner and accesstype are all
		// non-empty in the request. Otherwise full file details are fetched.
		if (name != null && name.trim().length() > 0){
			StaticFuncs.getVersionFromFilename( name ).length();
			calledbyApi = true;
		}
		
		if (calledbyApi){
			if (filetype == null || filetype != null && filetype.trim().length() == 0)
				calledbyApi = false;
			else if (owner == null || owner != null && owner.trim().length() == 0)
				calledbyApi = false;
			else if (accessType == null || accessType != null && accessType.trim().length() == 0)
				calledbyApi = false;
		}
		
		ArrayOfPermission acl = null;
		
		if(!calledbyApi){
			// construct request body
			IPortalGetFileDetailsAdapter2 apiAdapter = new IPortalGetFileDetailsAdapter2();
			
			apiAdapter.setParameterHandler(reqHandler);
			
			boolean shortVersionValue = false;

		    //Load current file information.
		    String fileIdentifier = form.getName();
		    // A non-empty form name is looked up by name; otherwise the form id is used. Only the
		    // id path rewrites the form name afterwards.
		    if (fileIdentifier == null || fileIdentifier.trim().length() == 0){
		    	fileIdentifier = form.getId();
		    }else{
		    	shortVersionValue = true;
		    }
		
			if (shortVersionValue){
				apiAdapter.setFileName(fileIdentifier);			
			}else{
				apiAdapter.setFileId(fileIdentifier);			
			}

			// Set result definition array
			String [] resultToFetch = new String [] 
			                                      {
				"Name",
				"FileType",
				"Version",
				"Owner",
				"ACL",
				"AccessType"
			};
			apiAdapter.setResultDef(resultToFetch);

			// execute request
			Object result = apiAdapter.execute();
			if (result == null){
				// return error object
				return apiAdapter.getErrorObj();
			}
			
			// process result
			GetFileDetailsResponse documentItem;
			documentItem = (GetFileDetailsResponse) result;
			File documentDetailInformation = null;
			documentDetailInformation = documentItem.getFile();

			filetype = documentDetailInformation.getFileType();
			String fileName = documentDetailInformation.getName();
			
			String documentVersion = "";
			if (documentDetailInformation.getVersion() != null){
				documentVersion = String.valueOf(documentDetailInformation.getVersion());
			}

			owner = documentDetailInformation.getOwner();
			
			acl = documentItem.getACL();

			accessType = documentDetailInformation.getAccessType().getValue();

			//Set FullyQualifiedName - Set correct name value when loaded by id
			if (shortVersionValue == false){
				String WorkingFolderName = "";

				// A directory keeps its plain name. A file gets the fully qualified name built
				// from name and version.
				if ("directory".equalsIgnoreCase(filetype))
					WorkingFolderName = documentDetailInformation.getName();
				else
					WorkingFolderName = StaticFuncs.getFullyQualifiedName(WorkingFolderName, fileName, documentVersion);
				
				form.setName(WorkingFolderName, false);
			}
		}
		else{
			AcGetFileACLAdapter apiadapter = new AcGetFileACLAdapter();
			apiadapter.setParameterHandler(reqHandler);			
			apiadapter.setHttpRequest(request);
			apiadapter.setFileName(name);
			Object result = apiadapter.execute();
			if( result == null ){
				// return error object
				return apiadapter.getErrorObj();
			}
			// process result
			GetFileACLResponse fileAclresponse;
			fileAclresponse = (GetFileACLResponse) result;
			acl = fileAclresponse.getACL();
		}
		
		// Set fields
		if ("directory".equalsIgnoreCase(filetype))
		{
			form.setIsfolder("true");
		}

		// fill currentItem
		if ("private".equalsIgnoreCase( accessType )){
			form.setAllowShare("no");
		}else{
			form.setAllowShare("yes");
		}

		// only the administrator and the owner may change the sharing privilege
		UserInfoBean userInfoBean = reqHandler.getUserInfoBeanFromSession();
		String currentUserName = userInfoBean.getUserid();
		
		// The user id is compared case-insensitively against "Administrator" and the owner.
		// Everyone else sees the page without the right to change sharing.
		if ((currentUserName != null) && (currentUserName.equalsIgnoreCase("Administrator") || currentUserName.equalsIgnoreCase(owner)))
			form.setAllowSharePrivilege("yes");
		else
			form.setAllowSharePrivilege("no");

		// Fill Selected Columns
		AcFileFoldersPrivilegeAction$AcItem tempItem;
		Vector selectedColumns = new Vector();
		
		Permission[] permission;
		// With no ACL the selected list keeps its previous contents. With an ACL it is replaced,
		// and is empty when the ACL has no permissions.
		if (acl != null)
		{
			permission = acl.getPermission();
			
			if (permission != null)
			{
				for (int i=0; i<permission.length; i++)
				{
					tempItem = new AcFileFoldersPrivilegeAction$AcItem();
					// now construct items from permissionList
					if (permission[i].getUserGroupName()!= null && permission[i].getUserGroupName().trim().length() > 0){
						tempItem.setName( permission[i].getUserGroupName());
						tempItem.setAccessRight( permission[i].getAccessRight() );
						tempItem.setDisplayName( AcFileFoldersPrivilegeAction.buildDisplayName(tempItem.getName(),
								tempItem.getAccessRight(),
								true ));
						tempItem.setRole( true );
					}else if (permission[i].getUserName() != null && permission[i].getUserName().trim().length() > 0){
						tempItem.setName( permission[i].getUserName());
						tempItem.setAccessRight( permission[i].getAccessRight() );
						tempItem.setDisplayName( AcFileFoldersPrivilegeAction.buildDisplayName(tempItem.getName(),
								tempItem.getAccessRight(),
								false ));
						tempItem.setRole( false );
					}
					// Add it to vector
					selectedColumns.add( tempItem );
				}
			}
			
			form.setSelectedColumnList( selectedColumns );
		}
		
		return null;
	}

	// load available columns based on its availableType,
	// leaving out the administrator accounts and the portal roles
	private MessageItem loadAvailableColumns( AcRequestHandlerBean reqHandler, FileFoldersPrivilegeActionForm form )
	{
		saveCurrentAccessRight( form );
		
		String [] requestRole= {
				"Name"
			};
		
		Vector availableColumns = new Vector();
		
		if( "roles".equalsIgnoreCase(form.getAvailableType()) )
		{
			// create SelectUserGroups with only few information
			AcSelectRolesAdapter apiAdapter = new AcSelectRolesAdapter(requestRole, form.getFilter());
			apiAdapter.setParameterHandler( reqHandler );
		
			// execute SelectUserGroups
			Object result = apiAdapter.execute();
			if( result == null )
			{
				// return error object
				return apiAdapter.getErrorObj();
			}
			
			// process result
			SelectUserGroupsResponse selectRoles = (SelectUserGroupsResponse) result;
			
			if (selectRoles.getUserGroups() != null &&
				selectRoles.getUserGroups() != null &&
				selectRoles.getUserGroups().getUserGroup() != null){
				
				for (int i=0; i<selectRoles.getUserGroups().getUserGroup().length; i++)
				{
					// These built-in role names are excluded case-insensitively, so they never
					// appear as choices.
					if ( !"administrator".equalsIgnoreCase(selectRoles.getUserGroups().getUserGroup(i).getName())
							 && !("Active Portal Administrator".equalsIgnoreCase(selectRoles.getUserGroups().getUserGroup(i).getName()))
							 && !("Active Portal Advanced".equalsIgnoreCase(selectRoles.getUserGroups().getUserGroup(i).getName()))
							 && !("Active Portal Intermediate".equalsIgnoreCase(selectRoles.getUserGroups().getUserGroup(i).getName())))
					{
						availableColumns.add( selectRoles.getUserGroups().getUserGroup(i) );
					}
				}
			}
		}
		else
		{
			// create SelectUsers with only few information
			AcSelectUsersAdapter apiAdapter = new AcSelectUsersAdapter(requestRole, form.getFilter());
			apiAdapter.setParameterHandler( reqHandler );
		
			// execute SelectUsers
			Object result = apiAdapter.execute();
			if( result == null )
			{
				// return error object
				return apiAdapter.getErrorObj();
			}
			
			// process result
			SelectUsersResponse selectUsers = (SelectUsersResponse) result;
			
			if (selectUsers.getUsers() != null &&
				selectUsers.getUsers().getUser() != null){
				
				for (int i=0; i<selectUsers.getUsers().getUser().length; i++)
				{
					if (!("administrator".equalsIgnoreCase(selectUsers.getUsers().getUser(i).getName())))
					{
						availableColumns.add( selectUsers.getUsers().getUser(i) );
					}
				}
			}
		}
		
		// put data from vector into correct form fields
		form.setAvailableColumnList( availableColumns );	
		
		// clear the access right checkboxes
		showItemAccessRights( form, -1 );
		
		return null;
	}

	// save the access type and the ACL of the file or folder
	private MessageItem savePrivileges( AcRequestHandlerBean reqHandler, FileFoldersPrivilegeActionForm form )
	{
		// This must run before the selected list is read, or the checkbox edits for the current
		// item are lost.
		saveCurrentAccessRight( form );

		// get all necessary parameters from form
		String name = form.getName();

		boolean applyToAllContents = "on".equalsIgnoreCase(form.getApplyPrivilegesToContents());
		boolean applyToAllFolders = "on".equalsIgnoreCase(form.getApplyPrivilegesRecursively());

		boolean withReplace = "on".equalsIgnoreCase(form.getReplaceExistingPrivileges());

		// create the update adapter
		AcUpdateFileAdapter apiAdapter = new AcUpdateFileAdapter(applyToAllContents);
		apiAdapter.setParameterHandler( reqHandler );

		String strPath = StaticFuncs.getFolderFromFilename( name );
		
		apiAdapter.setWorkingFolderName(strPath, name);

		// set properties based on form status
		String targetAllowShareForm = form.getAllowShare().trim();
		if( "no".equalsIgnoreCase( targetAllowShareForm ) )
		{
			apiAdapter.setFileAccess(FileAccess.Private);
		}
		else
		{
			// FileAccess.Shared is set only for the administrator or owner. Other users send
			// permissions without changing the access type.
			if ("yes".equalsIgnoreCase(form.getAllowSharePrivilege()))
				apiAdapter.setFileAccess(FileAccess.Shared);
			
			Permission[] accessPermissionList = null;
			
			// An empty selected list leaves the permission array null rather than zero-length.
			if (form.getSelectedColumnList().size() > 0)
			{
				accessPermissionList = new Permission[form.getSelectedColumnList().size()];

				for (int i=0; i<form.getSelectedColumnList().size(); i++)
				{
					accessPermissionList[i] = new Permission();
					
					AcFileFoldersPrivilegeAction$AcItem item = (AcFileFoldersPrivilegeAction$AcItem) form.getSelectedColumnList().elementAt(i);
					
					// construct Permission objects from the selected items
					if( item.isRole() == true )
					{
						accessPermissionList[i].setUserGroupName( item.getName() );
					}
					else
					{
						accessPermissionList[i].setUserName( item.getName() );
					}
					
					accessPermissionList[i].setAccessRight( item.getAccessRight() );
				}
			}

			// The replace-existing flag is passed only when the change also applies to contents.
			if (applyToAllContents)
			{
				apiAdapter.setPermission(accessPermissionList, withReplace);
			}
			else
			{
				apiAdapter.setPermission(accessPermissionList);
			}
		}

		apiAdapter.setContentRecursive(applyToAllFolders);

		// The fileFolderIdList values, when present, select the targets by id instead of the
		// single form name.
		String[] allIds = reqHandler.getParameterValues("fileFolderIdList");
		if (allIds != null)
			apiAdapter.setIDList(allIds);
		else{
			apiAdapter.setNameList(new String[]{name});
		}
		
		// Execute operation - actual execution starts
		AdministrateResponse result = (AdministrateResponse) apiAdapter.execute();

		if( result == null )
		{
			// set returning error
			return apiAdapter.getErrorObj();
		}

		return null;
	}

	// function to add all the selected items into the selected column list
	private MessageItem addSelectedAvailableItems( FileFoldersPrivilegeActionForm form )
	{
		saveCurrentAccessRight( form );
		
		String itemIndexList = form.getSelectedAvailableItemIndexList();
		Vector availableColumnList = form.getAvailableColumnList();
		
		if( itemIndexList==null || itemIndexList.trim().length() <= 0 )
		{
			return null;
		}
		
		if( availableColumnList==null || availableColumnList.size() <= 0 )
		{
			return null;
		}
		
		StringTokenizer tokenizer = new StringTokenizer( itemIndexList.trim() );
		// More indexes than available entries means the request no longer matches the list, so
		// nothing is added.
		if( availableColumnList.size() < tokenizer.countTokens() )
		{
				return null;
		}

		String name;
		String accessRight;
		AcFileFoldersPrivilegeAction$AcItem item;
		boolean isAdded = false;

		while( tokenizer.hasMoreTokens() )
		{
			String stInt = (tokenizer.nextToken()).trim();
			int n;

			try
			{
				// Indexes that do not parse or fall outside the list are skipped one by one.
				n = Integer.parseInt( stInt );
			}
			catch( Exception e )
			{
				n = -1;
			}

			if( n >= 0 && n < availableColumnList.size() )
			{
				// not prohibited
				if( "roles".equalsIgnoreCase( form.getAvailableType() ) )
				{
					UserGroup role = (UserGroup) availableColumnList.elementAt(n);
					if( role == null )
						continue;

					name = role.getName();
				}
				else
				{
					User user = (User) availableColumnList.elementAt(n);
					if( user == null )
						continue;

					name = user.getName();
				}
				
				if( name==null || name.trim().length()<=0 )
				{
					continue;
				}

				// if the item has already been in the selected item list, skip
				boolean found = false;
				// An entry counts as a duplicate only if the name matches case-insensitively and
				// the kind matches. A user and a role may share a name.
				boolean isRole = "roles".equalsIgnoreCase( form.getAvailableType() );
				
				if( form.getSelectedColumnList()!=null )
				{
				for( int i=0; i<form.getSelectedColumnList().size(); i++ )
				{
					item = (AcFileFoldersPrivilegeAction$AcItem) (form.getSelectedColumnList().elementAt(i));
					if( name.trim().equalsIgnoreCase( item.getName()) )
					{
						if( isRole )
						{
							if( item.isRole() )
							{
								found = true;
								break;
							}
						}
						else
						{
							if( ! item.isRole() )
							{
								found = true;
								break;
							}
						}
					}
				}
				}

				if( found )
					continue;
				
				// new items start with a blank access right
				accessRight = "       ";

				// create a new item; add it to selected column list
				item = new AcFileFoldersPrivilegeAction$AcItem();
				
				item.setName( name );
				item.setAccessRight( accessRight );
				item.setRole( isRole );

				item.setDisplayName( AcFileFoldersPrivilegeAction.buildDisplayName(item.getName(), item.getAccessRight(), item.isRole() )); 

				if( form.getSelectedColumnList()!=null )
				{
					form.getSelectedColumnList().add( item );
				}
				else
				{
					Vector newVector = new Vector();
					newVector.add( item );
					
					form.setSelectedColumnList( newVector );
				}
				isAdded = true;
			}
		}

		if( isAdded )
		{
			// The checkboxes switch to the last item in the list, which is the one just added.
			int accessRightIndex = form.getSelectedColumnList().size()-1;
			showItemAccessRights( form, accessRightIndex );
		}
		
		form.setAvailableColumn("");
		
		return null;
	}

	// function to remove the selected items from the selected column list
	private MessageItem removeSelectedItems( FileFoldersPrivilegeActionForm form )
	{
		// get item index list
		// remove item
		
		String itemIndexList = form.getSelectedItemIndexList();
		if( itemIndexList==null || itemIndexList.trim().length()<=0 )
		{
			return null;
		}
		
		Vector selectedColumnList = form.getSelectedColumnList();

		if( selectedColumnList==null || selectedColumnList.size() <= 0 )
		{
			return null;
		}

		StringTokenizer tokenizer = new StringTokenizer( itemIndexList.trim() );
		// More indexes than items means the request does not match the list, so nothing is
		// removed.
		if( selectedColumnList.size() < tokenizer.countTokens() )
		{
				return null;
		}

		int[] itemIndexArray = new int[ tokenizer.countTokens() ];
		
		int n = -1;
		int i = 0;
		while( tokenizer.hasMoreTokens() )
		{
			String stInt = (tokenizer.nextToken()).trim();

			try
			{
				n = Integer.parseInt( stInt );
			}
			catch( Exception e )
			{
				// stop collecting indexes after an unparsable one
				i = -1;
			}
			
			if( i >= 0 && i < selectedColumnList.size() )
			{
				// Indexes are stored back to front. With ascending input such as "1 3", 3 is
				// removed before 1, so the first removal does not shift the second index.
				itemIndexArray[ itemIndexArray.length-1-i ] = n; // reverse
				i ++;
			}
		}
		
		for( i=0; i<itemIndexArray.length; i++ )
		{
			form.getSelectedColumnList().remove( itemIndexArray[i] );
		}
		
		showItemAccessRights( form, -1 );
		
		return null;
	}
	
	// The previous selected item in the selected list is saved.
	private void saveCurrentAccessRight( FileFoldersPrivilegeActionForm form )
	{
		// number of the item in the selected list: previousItemIndex
		// number of the selected access right: selectedAccessRight

		int index = parseItemIndex( form, form.getPreviousItemIndex() );
		if( index < 0 )
		{
			return;
		}

		String accessRight = form.getSelectedAccessRight();
		
		AcFileFoldersPrivilegeAction$AcItem item = (AcFileFoldersPrivilegeAction$AcItem) (form.getSelectedColumnList().elementAt(index));
		
		if( item == null )
			return;

		item.setAccessRight( accessRight );
		
		item.setDisplayName( AcFileFoldersPrivilegeAction.buildDisplayName( item.getName(),
														accessRight,
														item.isRole() ));
		
		return;
	}

	// the item's specific access right will be hightlighted
	// clear all access rights first; index == -1 leaves them cleared
	private static void showItemAccessRights( FileFoldersPrivilegeActionForm form, int index )
	{
		if( form == null )
			return;
		
		form.setSelectedItemIndexList( null );
		form.setPreviousItemIndex( null );
		form.setSelectedAccessRight( null );
		
		form.setAclVisible( "off" );
		form.setAclSecureRead( "off" );
		form.setAclRead( "off" );
		form.setAclExecute( "off" );
		form.setAclWrite( "off" );
		form.setAclDelete( "off" );
		form.setAclGrant( "off" );
		form.setAclAll( "off" );
		
		// if index out of range, return
		if( index < 0 || index > form.getSelectedColumnList().size() )
		{
			return;
		}

		// from to be selected item's access rights from it's own property
		AcFileFoldersPrivilegeAction$AcItem item = (AcFileFoldersPrivilegeAction$AcItem) (form.getSelectedColumnList().elementAt(index));
		if( item.getName()==null || item.getName().trim().length() <= 0 )
		{
			// invalid item. return now
			return;
		}

		form.setSelectedColumn( item.getName(), true );
		form.setPreviousItemIndex( Integer.toString(index) );

		// Whitespace-only rights become "", so every box stays off.
		String accessRight = item.getAccessRight();
		if( accessRight == null || accessRight.trim().length() <= 0  )
		{
			accessRight = "";
		}

		if( accessRight == null )
			return;
		
		form.setSelectedAccessRight( accessRight );
	
		// Each letter (V, S, R, E, W, D, G) turns on one box, case-insensitively and in any order.
		// "All" is on only when all seven are present. Example: "vr" turns on Visible and Read,
		// with All off; "VSREWDG" turns on All.
		boolean allSelected = true;
		
		if( accessRight.trim().toUpperCase().indexOf( 'V' )>=0 )
			form.setAclVisible( "on" );
		else
		{
			form.setAclVisible( "off" );
	
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'S' )>=0 )
			form.setAclSecureRead( "on" );
		else
		{
			form.setAclSecureRead( "off" );
			
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'R' )>=0 )
			form.setAclRead( "on" );
		else
		{
			form.setAclRead( "off" );
			
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'E' )>=0 )
			form.setAclExecute( "on" );
		else
		{
			form.setAclExecute( "off" );
			
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'W' )>=0 )
			form.setAclWrite( "on" );
		else
		{
			form.setAclWrite( "off" );
		
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'D' )>=0 )
			form.setAclDelete( "on" );
		else
		{
			form.setAclDelete( "off" );
			
			allSelected = false;
		}
		
		if( accessRight.trim().toUpperCase().indexOf( 'G' )>=0 )
			form.setAclGrant( "on" );
		else
		{
			form.setAclGrant( "off" );
			
			allSelected = false;
		}
		
		form.setAclAll( allSelected ? "on" : "off" );

		return;
	}

	// create an entry in selected column list box
	private static String buildDisplayName( String name, String accessRight, boolean isRole )
	{
		if( name==null || name.trim().length()<=0 )
		{
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append( "(" ).append( isRole ? "User Group" : "User" ).append( ") " );
		sb.append( name );
		
		if( accessRight!=null && accessRight.trim().length() > 0 )
			sb.append(" -  [").append( accessRight ).append( "]" );
		
		return sb.toString();
	}
	
	// parse $index to int value
	//	if -1, parement index cannot be parsed to integer number
	//		   paremeter index is bigger than selected columns size
	private static int parseItemIndex( FileFoldersPrivilegeActionForm form, String index )
	{
		String intStr = index;
		int n;
		if( intStr == null )
			return -1;
		
		try
		{
			n = Integer.parseInt( intStr );
		}
		catch( Exception e )
		{
			n = -1;
		}
		
		if( n < 0 || n >= form.getSelectedColumnList().size() )
		{
			n = -1;
		}
		
		return n;
	}

	// Build the breadcrumbs
	private void setBreadcrumbs (AcRequestHandlerBean reqHandler, HttpServletResponse response,
			String currentDir, boolean isFolder) {
		UserInfoBean userInfoBean = reqHandler.getUserInfoBeanFromSession();
		userInfoBean.setSideBarSelected("/getfolderitems.do");
		
		//Breadcrumbs		
		Vector<LinkBean> breadcrumbs = new Vector<LinkBean>();
		
		//Loop the multiple depth folder and file to build the breadcrumbs. 
		String tempFolder="/";
		String folderNowName = StaticFuncs.stripVersionNumber(StaticFuncs.stripFolderName(currentDir, "/"));
		String folderNowPath = StaticFuncs.stripFileFromPath(currentDir);
		String linkURL="";
		String displayName = ""; 

		String[] folderNames = StaticFuncs.getArrayFromList(currentDir, "/");
		// For a file, the path minus the file name supplies the folder levels. For a folder, the
		// whole path does.
		if (!isFolder){
			folderNames = StaticFuncs.getArrayFromList(folderNowPath, "/");
		}
		
		String breadcrumbURL = response.encodeURL(reqHandler.getRequest().getContextPath()+"/getfolderitems.do");
		
		//Add Filter,Order,FileType information to URL link. 
		String htmlParameter = Utility.getCommonParam(reqHandler);
		
		//Append common parameters to URL link: Account information(BIRT), Filter,Order,FileType.
		if (htmlParameter!=null && htmlParameter.length() > 0 ){
			breadcrumbURL += "?" + htmlParameter;
		}		

		String basePath = StaticFuncs.appendRequiredDataToBasePath(breadcrumbURL);
		
		//Append the default Home link in breadcrumb.
		linkURL = basePath + "folder=/";
		String folderName = Utility.getVolumeProfileLabel(userInfoBean);
		LinkBean breadcrumb = new LinkBean( linkURL, folderName);
		breadcrumbs.add (breadcrumb);

		for (int x=0; x<folderNames.length;x++){
			// The path grows one level per link; for folders a and b the links target /a/ and then
			// /a/b/.
			tempFolder = tempFolder + folderNames[x] + "/";
			linkURL = basePath + "folder=" + StaticFuncs.encode(tempFolder);
			
			breadcrumb = new LinkBean(linkURL, folderNames[x]);
			breadcrumbs.add(breadcrumb);
		}
		
		if (isFolder)
			displayName = getResources(reqHandler.getRequest()).getMessage(userInfoBean.getAcLocale().getJavaLocale(),
				"INDICATOR_FOLDER_SHARE");
		else{
			String version = StaticFuncs.getVersionFromFilename(currentDir);
			
			String strVersion;
			// With no version in the name, the label says latest version instead of a number.
			if (version == null || version.length() == 0){
				strVersion = getResources(reqHandler.getRequest()).getMessage(userInfoBean.getAcLocale().getJavaLocale(),
						"INDICATOR_LATEST_VERSION");
			}
			else{
				strVersion = getResources(reqHandler.getRequest()).getMessage(userInfoBean.getAcLocale().getJavaLocale(),
					"INDICATOR_VERSION", version);
			}
			displayName = getResources(reqHandler.getRequest()).getMessage(userInfoBean.getAcLocale().getJavaLocale(),
					"INDICATOR_SHARE", folderNowName, strVersion);
		}
			
		breadcrumb =  new LinkBean("", displayName);
		breadcrumbs.add(breadcrumb);
		
		reqHandler.getRequest().setAttribute("breadcrumbs", breadcrumbs);	
	}
	
	@Override
	public boolean hasRequiredFeature( UserInfoBean userInfo )
	{
		return userInfo.getFeatureOptionsBean().isDocumentsFeature();
	}
	
	@Override
	public String getRequiredFeature()
	{
		return "Documents";
	}
}
