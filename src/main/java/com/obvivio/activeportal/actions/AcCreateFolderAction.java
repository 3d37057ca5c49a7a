/*
 * Shows the create-folder form and creates a folder inside a working folder. After the base checks
 * it requires the user's create-folder subfeature. It then sets the form's working folder from
 * "workingFolderName", or looks the name up from "workingFolderId" through the file-details
 * adapter. The command "createFolder" requires a "name" parameter, calls the create-folder
 * adapter, and forwards to "success" with a query that refreshes the tree and opens the new
 * folder. Any other command builds breadcrumbs and forwards to "showform". The Documents feature
 * is declared as the one the action requires.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.CreateFolderActionForm;
import com.obvivio.activeportal.idapiadapter.AcCreateFolderAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;

import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcCreateFolderAction extends AcBaseAction
{
	/**
	 * <p>
	 * This is the default method to handle the Apache Struts Action.
	 * </p>
	 */
	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response )
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean( );
		requestHandlerBean.setRequest( request );
		CreateFolderActionForm createFolderActionForm = (CreateFolderActionForm) form;

		{
			String clsLogMessage = commonActionOperations( requestHandlerBean,
					response );

			if ( clsLogMessage != null )
			{
				requestHandlerBean.release( );
				return mapping.findForward( clsLogMessage );
			}
		}
		
		// check user's permission
		UserInfoBean uiBean = requestHandlerBean.getUserInfoBeanFromSession( );
		// Without the create-folder subfeature the request ends with a permission-denied message
		// whose argument is "CreateFolder".
		if ( !uiBean.getFeatureOptionsBean( ).isCreateFolderSubfeature( ) )
		{
			MessageItem errorItem = new MessageItem(
					"errors.functionality.permissiondenied" );
			errorItem.addArgument( "CreateFolder" );
			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request, errorItem ) );
		}

		// gather required parameters from Http request
		String workingFolderName = requestHandlerBean.getParameterFromHttpRequest(
				"workingFolderName", null );
		String workingFolderId = requestHandlerBean.getParameterFromHttpRequest(
				"workingFolderId", null );
		// A non-empty name wins over an id when both are given, and if neither is given the form's
		// working folder is left as it was.
		if ( workingFolderName != null && workingFolderName.length( ) > 0 )
		{
			createFolderActionForm.setWorkingFolderName( workingFolderName,
					false );
		}
		else if ( workingFolderId != null && workingFolderId.length( ) > 0 )
		{
			// get the name of the folder with the specified ID
			IPortalGetFileDetailsAdapter2 tempGetFileDetailsAdapter = new IPortalGetFileDetailsAdapter2( );
			tempGetFileDetailsAdapter.setParameterHandler( requestHandlerBean );
			tempGetFileDetailsAdapter.setFileId( workingFolderId );

			// The lookup asks only for the Name field, because the folder name is all that is
			// needed here.
			String[] resultDefinition = new String[1];
			resultDefinition[0] = "Name";

			tempGetFileDetailsAdapter.setResultDef( resultDefinition );

			// The return value is not used, and the name is read back through getFileName.
			tempGetFileDetailsAdapter.execute( );

			createFolderActionForm.setWorkingFolderName(tempGetFileDetailsAdapter.getFileName(), false );
		}

		String currCommand = createFolderActionForm.getCommand( );
		if ( "createFolder".equalsIgnoreCase( currCommand ) )
		{
			String name = requestHandlerBean.getParameterFromHttpRequest( "name", null );
			MessageItem messageItem = null;

			// The presence check uses the raw "name" request parameter, while the value sent to
			// the adapter comes from the form's getName.
			if ( name == null || name.length( ) == 0 )
			{
				messageItem = new MessageItem( );
				messageItem.setKey( "ERRMSG_MISSING_REQUIRED_PARA" );
				messageItem.addArgument( "name" );
			}
			
			if( messageItem != null )
			{
				requestHandlerBean.release( );
				return mapping.findForward( resolveErrorForward( request,
						messageItem ) );
			}
			
			// go to non-ui layer to complete this command
			AcCreateFolderAdapter idapiAdapter = new AcCreateFolderAdapter( );
			idapiAdapter.setParameterHandler( requestHandlerBean );
			idapiAdapter.setName( createFolderActionForm.getName( ) );
			idapiAdapter.setDescription( createFolderActionForm.getDescription( ) );

			// set working folder
			if ( createFolderActionForm.getWorkingFolderName( ).length( ) > 0 )
			{
				idapiAdapter.setWorkingFolderName( createFolderActionForm.getWorkingFolderName( ) );
			}

			AdministrateResponse response2 = (AdministrateResponse) idapiAdapter.execute( );

			if ( response2 == null )
			{// process the fail message Item
				MessageItem messageItem2 = idapiAdapter.getErrorObj( );
				requestHandlerBean.release( );
				return mapping.findForward( resolveErrorForward( request, messageItem2 ) );
			}
			else
			{// folder created: forward with the new folder's path

				StringBuffer forwardStr = new StringBuffer( );
				forwardStr.append( "refreshtree=true" );

				String parentFolders = createFolderActionForm.getWorkingFolderName( );
				String createdFolder = createFolderActionForm.getName( );

				// The path is assembled as follows. Parent "/Reports/" with name "Q1" gives
				// "/Reports" plus "/Q1", which is "/Reports/Q1". An empty parent gives "/Q1". A
				// parent of "/" trims to "" and also gives "/Q1".
				if ( !createdFolder.startsWith( "/" ) )
					createdFolder = "/" + createdFolder;

				String goToFolder = "";
				if ( parentFolders.length( ) > 0 )
				{
					if ( parentFolders.endsWith( "/" ) )
						parentFolders = parentFolders.substring( 0,
								parentFolders.length( ) - 1 );

					goToFolder = parentFolders + createdFolder;
				}else {
					goToFolder = createdFolder; 
				}

				// Any doubled slashes left after joining are collapsed, so a name like "/a//b"
				// becomes "/a/b".
				goToFolder = goToFolder.replaceAll("//", "/");
				// The folder path is encoded before it is appended to the query.
				// findForwardWithCommonParams then combines this query with the common parameters
				// on the "success" forward.
				forwardStr.append( "&folder=" ).append( StaticFuncs.encode( goToFolder ) );

				ActionForward forward = findForwardWithCommonParams( requestHandlerBean, mapping, "success", forwardStr.toString( ) );
				
				requestHandlerBean.release( );
				return forward;
			}
		}
		else
		{
			buildBreadcrumbs( requestHandlerBean.getUserInfoBeanFromSession( ),
					request, createFolderActionForm.getWorkingFolderName( ) );
			
			ActionForward forward = findForwardWithCommonParams( requestHandlerBean, mapping, "showform", "" );
			requestHandlerBean.release( );
			return forward;
		}
	}

	/**
	 * Marks the folder listing as the selected sidebar entry and stores a "breadcrumbs" Vector of
	 * LinkBeans in the request. The first entry links to "/" and is labelled with the volume
	 * profile label. Each segment from the working folder name links to the path built up so far,
	 * so segments A and B link to "/A/" and "/A/B/". The last entry has no link and shows the
	 * localized create-folder indicator.
	 */
	private void buildBreadcrumbs( UserInfoBean userInfoBean, HttpServletRequest request, String workingFolderName )
	{	
		
		userInfoBean.setSideBarSelected( "/getfolderitems.do" );

		// bread crumb stack
		Vector breadcrumbs = new Vector( );
		String fullpathFolder = "/";
		String[] parentFolders = StaticFuncs.getArrayFromList( workingFolderName, "/" );

		String link = "javascript:gotoFolder('" + fullpathFolder + "')";

		breadcrumbs.add( new LinkBean( link, Utility.getVolumeProfileLabel( userInfoBean ) ) );

		for ( int i = 0; i < parentFolders.length; ++i )
		{
			fullpathFolder += parentFolders[i] + "/";
			// The accumulated path is placed inside a JavaScript string literal, so it goes
			// through jsEncode, while the root "/" link above is built without it.
			link = "javascript:gotoFolder('" + StaticFuncs.jsEncode( fullpathFolder )
					+ "')";
			breadcrumbs.add( new LinkBean( link, parentFolders[i] ) );
		}
		
		Locale currentLocale = userInfoBean.getAcLocale( ).getJavaLocale( );
		String currentOperation = getResources( request ).getMessage( currentLocale,"INDICATOR_CREATE_FOLDER");
		breadcrumbs.add( new LinkBean( "", currentOperation ) );

		request.setAttribute( "breadcrumbs", breadcrumbs );
		return;
	}
	
	/**
	 * The required feature is the Documents feature, and getRequiredFeature below names it to
	 * match.
	 */
	@Override
	public boolean hasRequiredFeature( UserInfoBean uiBean )
	{
		return uiBean.getFeatureOptionsBean( ).isDocumentsFeature( );
	}

	@Override
	public String getRequiredFeature( )
	{
		return "Documents";
	}
}
