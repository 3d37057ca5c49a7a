/*
 * Reopens a saved search for the current user. It copies request parameters into a new form and,
 * when no based-on file was named, finds one with up to two file searches. It then loads the saved
 * search through an adapter and forwards to one of two places: a request-search page that gets a
 * generated JavaScript block, or a search-report URL built from the loaded fields. The form is the
 * state shared by every step: selectMatchingFile and populateFieldLists write into it, and
 * buildFieldParams and forwardWithSearchScript read from it. Every return after the request
 * handler is created releases the handler first.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.GetSavedSearchActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetSavedSearchAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ComponentIdentifier;
import com.obvivio.schemas.ComponentType;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetSavedSearchResponse;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.SelectFilesResponse;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no instance fields; all per-request state lives in locals and in the form that execute
 * creates.
 */
public class
AcGetSavedSearchAction	extends AcBaseAction
{
	//*************************************************************************
	//* Method: execute
	//*************************************************************************
	public ActionForward
	execute
	(
		ActionMapping		mapping ,
		ActionForm			form ,
		HttpServletRequest	request ,
		HttpServletResponse	response
	)
	{
		AcRequestHandlerBean	reqHandler = null ;
		ActionForward			forwardTo = null ;
		GetSavedSearchActionForm		thisForm = null ;
		String				forwardToKey = null ;
		MessageItem			errorMessage = null ;
		UserInfoBean		userBean	= null ;
		
		// Set up a request handler for this request.			
		//
		reqHandler = new AcRequestHandlerBean() ;
		// The handler wraps this request and is used for the session lookup, for copying
		// parameters and by both adapters as their parameter handler.
		reqHandler.setRequest( request ) ;
		
		// Obtain the userinfo from the session
		//
		userBean = reqHandler.getUserInfoBeanFromSession();
		
		// Perform common Action operations.
		//
		forwardToKey = commonActionOperations( reqHandler , response ) ;
		// A non-null key means the common operations chose to end this request early, so the
		// handler is released and that key's forward is returned without touching the form.
		if ( forwardToKey != null )
		{
			reqHandler.release() ;
			forwardTo = mapping.findForward( forwardToKey ) ;
			return ( forwardTo ) ;
		}

		// Create the form.
		//
		thisForm = new GetSavedSearchActionForm() ;

		// Initialize the form.
		//
		copyRequestParameters( reqHandler , thisForm ) ;
		
		// Verify the saved search file name.
		//
		if ( thisForm.getBasedOnFileId() == null || thisForm.getBasedOnFileId().trim().length() <= 0 )
		{
			// The two-pass file lookup runs only when both BasedOnFileId and BasedOnFileName are
			// blank; otherwise the named based-on file is used directly by loadSavedSearch.
			if ( thisForm.getBasedOnFileName() == null || thisForm.getBasedOnFileName().trim().length() <= 0 )
			{
				// Try to find the saved query file using the search document.
				//
				String []	reportAttributes = null ;
				FileSearch	fileSearch = null ;
				FileCondition	fileCondition2 = null ;
				
				// Of these attributes, selectMatchingFile reads only Id, Name and FileType from
				// the first match.
				reportAttributes = new String[ 4 ] ;
				reportAttributes[ 0 ] = "Id" ;
				reportAttributes[ 1 ] = "Name" ;
				reportAttributes[ 2 ] = "Version" ;
				reportAttributes[ 3 ] = "FileType" ;
				
				// Create the condition
				//
				fileSearch = new FileSearch() ;
				fileCondition2 = new FileCondition() ;
				fileCondition2.setField( FileField.FileType ) ;
				fileSearch.setCondition( fileCondition2 ) ;
				
				// Search for ROX and DOX files.
				//
				fileCondition2.setMatch( "rox,dox" ) ;

				// Only null is tested here, so an empty RosFileId still takes precedence over
				// RosFileName.
				if ( thisForm.getSearchFileId() != null )
				{
					fileSearch.setDependentFileId( thisForm.getSearchFileId() ) ;
				}
				else if ( thisForm.getSearchFileName() != null )
				{
					fileSearch.setDependentFileName( thisForm.getSearchFileName() ) ;
				}
				
				// Include hidden files in the search.
				//
				fileSearch.setIncludeHiddenObject( Boolean.TRUE ) ;
				
				// First pass: a rox or dox match stores its id as the form's executable file id. A
				// match with no recognised type, or no match at all, returns null and leaves the
				// form unchanged, so the second pass still runs.
				errorMessage = selectMatchingFile( reqHandler , thisForm , reportAttributes , fileSearch ) ;
				
				// See if we could find the saved search report
				//
				if ( errorMessage == null )
				{
					// Set up a query to find the saved search report.
					//
					reportAttributes = new String[ 4 ] ;
					reportAttributes[ 0 ] = "Id" ;
					reportAttributes[ 1 ] = "Name" ;
					reportAttributes[ 2 ] = "Version" ;
					reportAttributes[ 3 ] = "FileType" ;
					
					// Create the condition
					//
					fileSearch = new FileSearch() ;
					fileCondition2 = new FileCondition() ;
					fileCondition2.setField( FileField.FileType ) ;
					fileSearch.setCondition( fileCondition2 ) ;
					
					// Search for ROI and DOI files.
					//
					fileCondition2.setMatch( "roi,doi" ) ;
	
					// Limit the search by the executable, else by the search file.
					//
					if ( thisForm.getExecutableFileId() != null && thisForm.getExecutableFileId().trim().length() > 0 )
					{
						// The executable id is set only when the first pass found a rox or dox
						// file, and it narrows the search to files that require it. Without it,
						// the search falls back to the saved search file's id or name.
						fileSearch.setRequiredFileId( thisForm.getExecutableFileId() ) ;
					}
					else if ( thisForm.getSearchFileId() != null && thisForm.getSearchFileId().trim().length() > 0 )
					{
						fileSearch.setDependentFileId( thisForm.getSearchFileId() ) ;
					}
					else if ( thisForm.getSearchFileName() != null && thisForm.getSearchFileName().trim().length() > 0 )
					{
						fileSearch.setDependentFileName( thisForm.getSearchFileName() ) ;
					}

					// Second pass: an roi or doi match writes its id, name and type into the form,
					// so loadSavedSearch and the report URL use that file. If nothing matches, the
					// based-on fields stay blank.
					errorMessage = selectMatchingFile( reqHandler , thisForm , reportAttributes , fileSearch ) ;
				}
				// An error from either pass ends the request. An error from the first pass skips
				// the second.
				if ( errorMessage != null ) 
				{
					reqHandler.release() ;
					forwardTo = mapping.findForward( resolveErrorForward( request , errorMessage ) );		
					return ( forwardTo ) ;
				}
			}
		}

		// Obtain the saved search content.
		//
		errorMessage = loadSavedSearch( reqHandler , thisForm ) ;
		// At this point the based-on file is either the one named in the request, the one found
		// above, or still unset.
		if ( errorMessage != null ) 
		{
			reqHandler.release() ;
			forwardTo = mapping.findForward( resolveErrorForward( request , errorMessage ) );		
			return ( forwardTo ) ;
		}
		
		// Get the redirect target.
		//
		forwardToKey = prepareRedirect( reqHandler , false ) ;
		// The handler is released before the key is tested, because none of the remaining steps
		// use it.
		reqHandler.release() ;
		if ( forwardToKey != null )
		{
			// Any non-null key leads to the fixed "goto" forward; the key's own value is not used
			// to pick it.
			forwardTo = mapping.findForward( "goto" ) ;
			return ( forwardTo ) ;
		}

		// The action value comes from the "action" request parameter and is compared
		// case-insensitively. Any other value, or none, builds the search-report URL.
		if ( "requestsearch".equalsIgnoreCase( thisForm.getAction() ) )
		{
			forwardTo = mapping.findForward( "requestsearch" ) ;
			// Returns the same forward after attaching the script and the search file id as
			// request attributes. It returns null if the mapping has no "requestsearch" forward.
			forwardTo = forwardWithSearchScript( request , forwardTo , thisForm ) ;
		}
		else
		{
			forwardTo = mapping.findForward( "searchreport" ) ;
			// If the mapping lacks "searchreport", forwardTo stays null and is returned as is at
			// the end.
			if ( forwardTo != null )
			{
				StringBuffer	pathPortion = null ;
				
				pathPortion = new StringBuffer() ;


				// The first parameter, id= or name=, is appended directly after what
				// appendRequiredDataToBasePath returns, with no separator of its own.
				pathPortion.append( StaticFuncs.appendRequiredDataToBasePath( forwardTo.getPath() ) ) ;
				if ( thisForm.getBasedOnFileId() != null && thisForm.getBasedOnFileId().trim().length() > 0 )
				{
					// An id wins over a name. With plain values, id 42, output name Sales and type
					// roi give "id=42&outputname=Sales&fileType=roi", followed by the field
					// parameters, "&startingPoint=0&hits=20" and closex.
					pathPortion.append( "id" + ("=" + StaticFuncs.encode( thisForm.getBasedOnFileId() ) ) ) ;
					// The output name is set only by selectMatchingFile, together with the id,
					// when an roi or doi file was found.
					if ( thisForm.getOutputName() != null && thisForm.getOutputName().trim().length() > 0 )
					{
						pathPortion.append( "&outputname" + ( "=" + StaticFuncs.encode( thisForm.getOutputName() ) ) ) ;
					}
				}
				else if ( thisForm.getBasedOnFileName() != null && thisForm.getBasedOnFileName().trim().length() > 0 )
				{
					pathPortion.append( "name" + ( "=" + StaticFuncs.encode( thisForm.getBasedOnFileName() ) ) ) ;
				}	
				String fileType = thisForm.getFileType();
				if ( fileType != null && fileType.length() > 0 ) {				
					pathPortion.append( "&fileType" + ( "=" + StaticFuncs.encode( fileType ) ) ) ;									
				}				
				// Adds one parameter per saved field, each starting with "&".
				pathPortion.append( buildFieldParams( thisForm ) ) ;
	
				// Paging always starts at result 0 with 20 hits.
				pathPortion.append( "&" + ( "startingPoint" + "=" + 0 ) ) ;

				pathPortion.append( "&" + ( "hits" + "=" + 20 ) ) ;

				// Application type 1 always gets closex=true; any other type uses the user's
				// preference for opening views in a new browser window.
				if( StaticFuncs.getApplicationType() == 1 )
				{
					pathPortion.append( "&" + ( "closex" + "=" + "true" ) ) ;																			
				}
				else
				{
					pathPortion.append( "&closex="+ userBean.isViewInNewBrowserWindow() );
				}//else
				
				ActionForward	newForward = null ;

				// A new forward is built so that the mapping's configured forward is left
				// unchanged; only its redirect flag is carried over.
				newForward = new ActionForward();
				newForward.setPath( pathPortion.toString() ) ;
				newForward.setRedirect( forwardTo.getRedirect() ) ;

				return ( newForward ) ;
			}
		}

		return ( forwardTo ) ;
	}


	/**
	 * Runs a file search and looks only at the first returned file, writing its id into the form
	 * according to its type. A rox or dox file sets the executable id; an roi or doi file sets the
	 * based-on id, output name and file type. Returns the adapter's error on failure, otherwise
	 * null, even when nothing matched.
	 */
	static	private	MessageItem
	selectMatchingFile
	( 
		AcRequestHandlerBean			reqHandler,
		GetSavedSearchActionForm		thisForm,
		String[]			reportAttributes,
		FileSearch			fileSearch
	)
	{
		AcSelectFilesAdapter	idapiAdapter = null ;
		SelectFilesResponse		idapiResponse = null ;
		File[]					idapiFileList = null ;
		
		// Create the adapter.
		//
		idapiAdapter = new AcSelectFilesAdapter( reportAttributes , fileSearch ) ;
		idapiAdapter.setParameterHandler( reqHandler ) ;
		
		idapiAdapter.setLatestVersionOnly() ;
		
		// Perform the IDAPI request
		//
		idapiResponse = (SelectFilesResponse)idapiAdapter.execute() ;						
		// A null response marks a failed request, and the adapter's error object is handed back to
		// execute.
		if ( idapiResponse == null )
		{
			return ( idapiAdapter.getErrorObj() ) ;
		}
		
		// A response without an item list is treated the same as no match.
		if ( idapiResponse.getItemList() != null )
		{
			idapiFileList = idapiResponse.getItemList().getFile() ;
		}
		
		if ( idapiFileList != null && idapiFileList.length > 0 )
		{
			// If we found the .rox file. use this id as we will use this for our searches.
			//
			if ( "rox".equalsIgnoreCase( idapiFileList[ 0 ].getFileType() ) )
			{
				// The executable is the .rox.
				//
				thisForm.setExecutableFileId( idapiFileList[ 0 ].getId() ) ;
			}
			else if ( "dox".equalsIgnoreCase( idapiFileList[ 0 ].getFileType() ) )
			{
				// The executable is the .dox.
				//
				thisForm.setExecutableFileId( idapiFileList[ 0 ].getId() ) ;
			}
			else if ( "roi".equalsIgnoreCase( idapiFileList[ 0 ].getFileType() ) )
			{
				// We found the report instead, so make sure we only use this report.
				//							
				thisForm.setBasedOnFileId( idapiFileList[ 0 ].getId() ) ;
				// This name later becomes the outputname URL parameter.
				thisForm.setOutputName( idapiFileList[ 0 ].getName() ) ;
				// The lowercase literal is stored whatever case the server returned, and it is
				// later sent as fileType.
				thisForm.setFileType("roi");
			}
			else if ( "doi".equalsIgnoreCase( idapiFileList[ 0 ].getFileType() ) )
			{
				// We found the report instead, so make sure we only use this report.
				//							
				
				thisForm.setBasedOnFileId( idapiFileList[ 0 ].getId() ) ;
				thisForm.setOutputName( idapiFileList[ 0 ].getName() ) ;
				thisForm.setFileType("doi");
			}
		}
		
		return ( null ) ;
	}


	/**
	 * Builds two identifiers for the adapter. The search object comes from RosFileId or
	 * RosFileName, and the based-on object from BasedOnFileId or BasedOnFileName; in each case the
	 * id is preferred and the identifier stays empty when neither is set. On success the response
	 * is passed to populateFieldLists; on failure the adapter's error is returned.
	 */
	private MessageItem
	loadSavedSearch
	(
		AcRequestHandlerBean		reqHandler,
		GetSavedSearchActionForm	thisForm
	)
	{
		AcGetSavedSearchAdapter	idapiAdapter = null ;
		GetSavedSearchResponse	idapiResponse = null ;
		ObjectIdentifier		searchObject	= null ;
		ObjectIdentifier		basedOnObject	= null ;
		
		// Create the adapter.
		//
		idapiAdapter = new AcGetSavedSearchAdapter() ;
		idapiAdapter.setParameterHandler( reqHandler ) ;
		
		// Set up parameters.
		//
		searchObject = new ObjectIdentifier() ;
		if ( thisForm.getSearchFileId() != null )
		{
			searchObject.setId( thisForm.getSearchFileId() ) ;
		}
		else if ( thisForm.getSearchFileName() != null )
		{
			String	versionValue = null ;
			
			searchObject.setName( thisForm.getSearchFileName() ) ;
			
			// The version is taken from the file name. If it is null or does not parse as a long,
			// Long.valueOf throws and the version is simply left unset.
			versionValue = StaticFuncs.getVersionFromFilename( thisForm.getSearchFileName() ) ;
			try
			{
				searchObject.setVersion( Long.valueOf( versionValue ) ) ;
			}
			catch ( Exception e )
			{
				// Not a valid number.
			}
		}
		idapiAdapter.setSearchObject( searchObject ) ;
		
		basedOnObject = new ObjectIdentifier() ;
		// This id may have been written by selectMatchingFile rather than taken from the request.
		if ( thisForm.getBasedOnFileId() != null )
		{
			basedOnObject.setId( thisForm.getBasedOnFileId() ) ;
		}
		else if ( thisForm.getBasedOnFileName() != null )
		{
			String	versionValue = null ;
			
			basedOnObject.setName( thisForm.getBasedOnFileName() ) ;
			
			versionValue = StaticFuncs.getVersionFromFilename( thisForm.getBasedOnFileName() ) ;
			try
			{
				basedOnObject.setVersion( Long.valueOf( versionValue ) ) ;
			}
			catch ( Exception e )
			{
				// Not a valid number.
			}
		}
		idapiAdapter.setBasedOnObject( basedOnObject ) ;
		
		// The file type comes either from the fileType parameter or from selectMatchingFile, and
		// it may be null.
		idapiAdapter.setFileType( thisForm.getFileType() ) ;
		
		// Set up the connection if there is one.
		//
		if ( thisForm.getConnectionHandle() != null && thisForm.getConnectionHandle().trim().length() > 0 )
		{
			// A blank connection handle is not passed to the adapter at all.
			idapiAdapter.setConnectionHandle( thisForm.getConnectionHandle() ) ;
		}

		// Perform the IDAPI request
		//
		idapiResponse = (GetSavedSearchResponse)idapiAdapter.execute() ;						
		if ( idapiResponse == null )
		{
			return ( idapiAdapter.getErrorObj() ) ;
		}
		
		// Runs only on success, so the form's field tables stay null after a failed load.
		populateFieldLists( idapiResponse , thisForm ) ;
						
		return ( null ) ;
	}

	/**
	 * Turns the response's select list and search list into six form tables. Field keys use the
	 * id, or else the name, trimmed; most tables are keyed by the lowercased key. Example: select
	 * entry id " Region " and search entry name "Region" with value "West" give field list
	 * [region], select table {region→Region}, search table {region→Region} and values
	 * {Region→West}.
	 */
	static private void
	populateFieldLists
	( 
		GetSavedSearchResponse response,
		GetSavedSearchActionForm	thisForm
	)
	{
		if ( response == null )
		{
			return ;
		}
		
		ComponentIdentifier[]	responseIncludeList = null ;
		ComponentType[]		responseExcludeList = null ;
		LinkedList			allFields = null ;
		Hashtable			includeIt = null ;
		Hashtable			excludeIt = null ;
		Hashtable			includeValues = null ;
		Hashtable			displayTheseFieldNames = null ;
		Hashtable			fieldTypesToDisplay = null ;
		
		if ( response.getSelectList() != null )
		{
			responseIncludeList = response.getSelectList().getComponentIdentifier() ;
		}
		if ( response.getSearchList() != null )
		{
			responseExcludeList = response.getSearchList().getComponent() ;
		}
		
		allFields = new LinkedList();
		includeIt = new Hashtable();
		excludeIt = new Hashtable();
		includeValues = new Hashtable();
		displayTheseFieldNames = new Hashtable();
		fieldTypesToDisplay = new Hashtable();
		
		// Put all of the included fields into its proper hash table.
		//
		if ( responseIncludeList != null )
		{
			for ( int index = 0 ; index < responseIncludeList.length ; index ++ )
			{
				String				fieldKey = null ;
				String				displayNameKey = null ;
				String				theClassId = null ;
				
				fieldKey = null ;
				
				// Entries with neither an id nor a name give no key and are skipped.
				if ( responseIncludeList[ index ].getId() != null && responseIncludeList[ index ].getId().trim().length() > 0 )
				{
					fieldKey = responseIncludeList[ index ].getId().trim() ;
				}
				else if ( responseIncludeList[ index ].getName() != null && responseIncludeList[ index ].getName().trim().length() > 0 )
				{
					fieldKey = responseIncludeList[ index ].getName().trim() ;
				}
				
				displayNameKey = responseIncludeList[ index ].getDisplayName();
				theClassId = responseIncludeList[ index ].getClassId();
				
				if ( fieldKey != null )
				{
					includeIt.put( fieldKey.toLowerCase() , fieldKey ) ;
					// Hashtable rejects null values, so the display name and class id are stored
					// only when present.
					if ( displayNameKey != null ) displayTheseFieldNames.put( fieldKey.toLowerCase() , displayNameKey ) ;
					if ( theClassId != null ) fieldTypesToDisplay.put( fieldKey.toLowerCase() , theClassId ) ;
					// Select entries are appended in response order without a duplicate check.
					allFields.add( fieldKey.toLowerCase() ) ;
				}
			}
		}
		
		if ( responseExcludeList != null )
		{
			for ( int index = 0 ; index < responseExcludeList.length ; index ++ )
			{
				String				fieldKey = null ;
				String				valueKey = null ;
				String				displayNameKey = null ;
				String				theClassId = null ;
				
				fieldKey = null ;
				valueKey = null ;
			
				if ( responseExcludeList[ index ].getId() != null && responseExcludeList[ index ].getId().trim().length() > 0 )
				{
					fieldKey = responseExcludeList[ index ].getId().trim() ;
					valueKey = responseExcludeList[ index ].getValue().trim();
				}
				else if ( responseExcludeList[ index ].getName() != null && responseExcludeList[ index ].getName().trim().length() > 0 )
				{
					fieldKey = responseExcludeList[ index ].getName().trim() ;
					valueKey = responseExcludeList[ index ].getValue().trim();
				}
				
				displayNameKey = responseExcludeList[ index ].getDisplayName();
				theClassId = responseExcludeList[ index ].getClassId();
				
				if ( fieldKey != null )
				{
					excludeIt.put( fieldKey.toLowerCase() , fieldKey ) ;
					// Values are keyed by the original-case key, not the lowercase one. Readers
					// look them up using the original key stored in the search table.
					includeValues.put( fieldKey, valueKey ) ;
					// A field in both lists keeps the display name and class id from its select
					// entry and is listed only once.
					if ( ! allFields.contains( fieldKey.toLowerCase() ) )
					{
						displayTheseFieldNames.put( fieldKey.toLowerCase() , displayNameKey ) ;
						fieldTypesToDisplay.put( fieldKey.toLowerCase() , theClassId ) ;
						allFields.add( fieldKey.toLowerCase() ) ;
					}
				}
			}
		}

		// Save off the results.
		//
		thisForm.setFieldList( allFields ) ;
		// Select entries go to the select table, search entries to the search table, and their
		// values to the search list.
		thisForm.setSelectFieldList( includeIt ) ;
		thisForm.setSearchFieldList( excludeIt ) ;
		thisForm.setSearchList( includeValues ) ;
		thisForm.setFieldDisplayList( displayTheseFieldNames ) ;	
		thisForm.setFieldCLassIdList( fieldTypesToDisplay ) ;
		
		return ;	
	}


	/**
	 * Matches parameter names case-insensitively and trims every value. Names not listed here are
	 * ignored. Two names that differ only in case both map to the same setter, so the later one
	 * wins.
	 */
	static	private	void
	copyRequestParameters
	(
		AcRequestHandlerBean		reqHandler,
		GetSavedSearchActionForm	thisForm
	)
	{
		String []		parameterNames = null ;
		
		// Get the parameters from the request.
		//
		parameterNames = reqHandler.getParameterNames() ;
		// With no parameters, every form field stays null, and execute goes on to the file lookup
		// with no search file to narrow it.
		if ( parameterNames == null )
		{
			// There are none.
			//
			return ;
		}
		
		// Copy over the request to the form.
		//
		for ( int index = 0 ; index < parameterNames.length ; index ++ )
		{
			String	thisParamName = parameterNames[ index ] ;
			String	thisParamValue = reqHandler.getParameter( thisParamName ) ;
			
			if ( thisParamValue != null )
			{
				thisParamValue = thisParamValue.trim() ;
			}

			if ( "RosFileName".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setSearchFileName( thisParamValue ) ;
			}
			else if ( "RosFileId".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setSearchFileId( thisParamValue ) ;
			}
			else if ( "BasedOnFileName".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setBasedOnFileName( thisParamValue ) ;
			}
			else if ( "BasedOnFileId".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setBasedOnFileId( thisParamValue ) ;
			}
			else if ( "action".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setAction( thisParamValue ) ;
			}
			else if ( "ConnectionHandle".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setConnectionHandle( thisParamValue ) ;
			}
			else if ( "fileType".equalsIgnoreCase( thisParamName ) )
			{
				thisForm.setFileType( thisParamValue ) ;
			}
		}		
		
		return ;
	}


	/**
	 * Returns the query fragment for the saved fields, in field-list order. A field in both the
	 * search and select tables gives "key:include=value", one only in the search table gives
	 * "key:exclude=value", and one only in the select table gives "key:select=" with an empty
	 * value. Here displayName actually holds the original-case field key taken from the tables.
	 */
	static	private	String
	buildFieldParams
	(
		GetSavedSearchActionForm	thisForm
	)
	{
		StringBuffer	pathPortion = null ;
		String			thisFieldName = null ;
		
		pathPortion = new StringBuffer() ;

		if ( thisForm.getFieldList() != null )
		{
			for ( int index = 0 ; index < thisForm.getFieldList().size() ; index ++ )
			{
				thisFieldName = (String)thisForm.getFieldList().get( index ) ;
				if ( thisFieldName == null )
				{
					continue ;
				}
				
				if ( thisForm.getSearchFieldList() != null && thisForm.getSearchFieldList().containsKey( thisFieldName ) )
				{
					// Search fields that are also selected are included, the others excluded.
					//
					if ( thisForm.getSelectFieldList() != null && thisForm.getSelectFieldList().containsKey( thisFieldName ) )
					{
						String displayName = (String) thisForm.getSearchFieldList().get( thisFieldName );
						// The search list is keyed by that original-case key, so the table value
						// is used for the lookup rather than the lowercase field name.
						String theValue = (String)thisForm.getSearchList().get( displayName );
						if ( displayName != null && displayName.trim().length() > 0 )
						{
							pathPortion.append( "&" + ( StaticFuncs.encode( displayName ) + ":include" + "=" + StaticFuncs.encode( theValue ) ) ) ;
						}	
					}
					else
					{
						String displayName = (String) thisForm.getSearchFieldList().get( thisFieldName );
						String theValue = (String)thisForm.getSearchList().get( displayName );
						if ( displayName != null && displayName.trim().length() > 0 )
						{
							pathPortion.append( "&" + ( StaticFuncs.encode( displayName ) + ":exclude" + "=" + StaticFuncs.encode( theValue ) ) ) ;
						}	
					}
				}
				else if ( thisForm.getSelectFieldList() != null && thisForm.getSelectFieldList().containsKey( thisFieldName ) )
				{
					String displayName = (String) thisForm.getSelectFieldList().get( thisFieldName );
					if ( displayName != null && displayName.trim().length() > 0 )
					{
						pathPortion.append( "&" + ( StaticFuncs.encode( displayName ) + ":select" + "=" ) ) ;
					}	
				}
			}
		}

		return ( pathPortion.toString() ) ;
	}


	/**
	 * Returns one JavaScript statement that calls areaClick in the report frame. Its arguments are
	 * the element id, a literal true, the select value, the include flag, the field type and a
	 * related field. Only the element id is JS-encoded here; the callers encode the other strings.
	 * Example: ("X","v",false,"T","R") gives areaClick("X", true, "v", false, "T", "R");.
	 */
	static	private	String
	buildAreaClickScript
	(
		String		reportElementId,
		String		selectValue,
		boolean		includeValue,
		String		fieldType,
		String		relField
	)
	{
		StringBuffer	scriptBuffer = null ;
		
		scriptBuffer = new StringBuffer() ;
		
		scriptBuffer.append( "\nparent.frames.reportframe.areaClick(" ) ;
		{
			scriptBuffer.append( "\"" + StaticFuncs.jsEncode( reportElementId ) + "\"" ) ;
			scriptBuffer.append( ", true" ) ;
			scriptBuffer.append( ", \"" + selectValue + "\"" ) ;
			scriptBuffer.append( ", " + includeValue ) ;
			scriptBuffer.append( ", \"" + fieldType + "\"" ) ;
			scriptBuffer.append( ", \"" + relField + "\"" ) ;
		}
		scriptBuffer.append( ");" ) ;
		
		return ( scriptBuffer.toString() ) ;
	}


	//*************************************************************************
	//* Method: forwardWithSearchScript
	//*************************************************************************
	private	ActionForward
	forwardWithSearchScript
	(
		HttpServletRequest	request,
		ActionForward		forwardTo,
		GetSavedSearchActionForm		thisForm
	)
	{
		StringBuffer		scriptBuffer = null ;
		String				thisFieldName = null ;
		
		// With no forward, nothing is attached to the request.
		if ( forwardTo == null )
		{
			return ( null ) ;
		}
		
		// Build a string of javascript commands that restores the saved search
		// fields and values on the page.
		//
		scriptBuffer = new StringBuffer() ;

		// The script first copies five global search lists from the toolbar frame, when that frame
		// exists. It then adds one areaClick per saved field and ends with reloadSearchForm().
		scriptBuffer.append( "\nif (parent.frames.toolbarframe)" ) ;
		scriptBuffer.append( "\n{" ) ;
		scriptBuffer.append( "\ng_searchIdList\t\t\t= eval( 'parent.frames.toolbarframe.g_searchIdList' );" ) ;
		scriptBuffer.append( "\ng_searchDisplayList\t\t= eval( 'parent.frames.toolbarframe.g_searchDisplayList' );" ) ;
		scriptBuffer.append( "\ng_searchClassIdList     = eval( 'parent.frames.toolbarframe.g_searchClassIdList' );" ) ;
		scriptBuffer.append( "\ng_searchValueList\t\t= eval( 'parent.frames.toolbarframe.g_searchValueList' );" ) ;
		scriptBuffer.append( "\ng_searchSelectedList\t= eval( 'parent.frames.toolbarframe.g_searchSelectedList' );" ) ;
		scriptBuffer.append( "\n}" ) ;
		
		// Fill in all the fields and values associated with this searched query.
		//
		if ( thisForm.getFieldList() != null )
		{
			for ( int index = 0 ; index < thisForm.getFieldList().size() ; index ++ )
			{
				thisFieldName = (String)thisForm.getFieldList().get( index ) ;
				if ( thisFieldName == null )
				{
					continue ;
				}
				
				// The field list is only set by populateFieldLists, which also sets the display
				// and class-id tables, so these tables are read without a null check.
				String displayName = (String) thisForm.getFieldDisplayList().get( thisFieldName );
				if (displayName == null || displayName.trim().length() <= 0)
				{
					// Fields without a display name are shown as "Unknown".
					displayName = "Unknown";
				}
				
				String theClassId = (String)thisForm.getFieldCLassIdList().get( thisFieldName );
				if ( theClassId == null || theClassId.trim().length() <= 0)
				{
					theClassId = "";
				}
					
				if ( thisForm.getSearchFieldList() != null && thisForm.getSearchFieldList().containsKey( thisFieldName ) )
				{
					// Search fields that are also selected are included, the others excluded.
					//
					if ( thisForm.getSelectFieldList() != null && thisForm.getSelectFieldList().containsKey( thisFieldName ) )
					{
						String fieldName = (String) thisForm.getSearchFieldList().get( thisFieldName );
						String theValue = (String)thisForm.getSearchList().get( fieldName );
						if ( fieldName != null && fieldName.trim().length() > 0 )
						{
							// A name such as "($Total)" uses its inner text "Total" as the element
							// id and passes the raw name as the related field. Other names such as
							// "Region" become "IRegion$$$Area" and pass the class id instead.
							if (fieldName.startsWith("($"))
							{
								scriptBuffer.append( buildAreaClickScript( fieldName.substring(2,fieldName.length()-1), StaticFuncs.jsEncode( theValue ), true , StaticFuncs.encode( displayName ) , StaticFuncs.encode(fieldName)));
							}
							else
							{
								if (fieldName.indexOf("::") != -1)
								{
									scriptBuffer.append( buildAreaClickScript( "I" + fieldName + "$$$Area", StaticFuncs.jsEncode( theValue ), true , StaticFuncs.encode( displayName ) , StaticFuncs.encode(theClassId)));
								}
								else
								{
									scriptBuffer.append( buildAreaClickScript( "I" + fieldName + "$$$Area", StaticFuncs.jsEncode( theValue ), true , StaticFuncs.encode( displayName ) , StaticFuncs.encode(theClassId)));
								}
							}
						}	
					}
					else
					{
						String fieldName = (String) thisForm.getSearchFieldList().get( thisFieldName );
						String theValue = (String)thisForm.getSearchList().get( fieldName );
						if ( fieldName != null && fieldName.trim().length() > 0 )
						{
							if (fieldName.startsWith("($"))
							{
								// Same element-id rules as above, but with the include flag false
								// for search fields that were not selected.
								scriptBuffer.append( buildAreaClickScript( fieldName.substring(2,fieldName.length()-1), StaticFuncs.jsEncode( theValue ), false , StaticFuncs.encode( displayName ) , StaticFuncs.encode(fieldName)));
							}
							else
							{
								if (fieldName.indexOf("::") != -1)
								{
									scriptBuffer.append( buildAreaClickScript( "I" + fieldName + "$$$Area", StaticFuncs.jsEncode( theValue ), false , StaticFuncs.encode( displayName ) , StaticFuncs.encode(theClassId)));
								}
								else
								{
									scriptBuffer.append( buildAreaClickScript( "I" + fieldName + "$$$Area", StaticFuncs.jsEncode( theValue ), false , StaticFuncs.encode( displayName ) , StaticFuncs.encode(theClassId)));
								}
							}
						}	
					}
				}
				else if ( thisForm.getSelectFieldList() != null && thisForm.getSelectFieldList().containsKey( thisFieldName ) )
				{
					String fieldName = (String) thisForm.getSelectFieldList().get( thisFieldName );
					if ( fieldName != null && fieldName.trim().length() > 0 )
					{
						if (fieldName.startsWith("($"))
						{
							// Select-only fields carry no value, so an empty string is sent.
							scriptBuffer.append( buildAreaClickScript( fieldName.substring(2,fieldName.length()-1), "", true , StaticFuncs.encode( displayName ) , StaticFuncs.encode(fieldName)));
						}
						else
						{
							scriptBuffer.append( buildAreaClickScript("I" + fieldName + "$$$Area","",true,StaticFuncs.encode(displayName),StaticFuncs.encode(theClassId)));				
						}
					}	
				}
			}
		}
		
		// Appended with no leading newline, so it follows straight after the last ";".
		scriptBuffer.append( "reloadSearchForm();" ) ;
		
		// Attach the search file id and the search script to the request.
		//
		request.setAttribute( "rosfileid" , thisForm.getSearchFileId() ) ;
		// The forwarded page receives the whole generated script under this attribute name.
		request.setAttribute( "searchJSCommand" , scriptBuffer.toString() ) ;
		
		return ( forwardTo ) ;
	}
}
