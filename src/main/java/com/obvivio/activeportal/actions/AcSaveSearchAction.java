package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SaveSearchActionForm;
import com.obvivio.activeportal.idapiadapter.AcSaveSearchAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.DefaultParamHandler;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ComponentIdentifier;
import com.obvivio.schemas.ComponentType;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.SaveSearchResponse;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles three cases: saving when SaveSearch is set, returning to search on cancel, and otherwise
 * filling the form from the request and showing the input page.
 */
public class AcSaveSearchAction extends AcBaseAction {
	
	// AcSaveSearchAction class constructor
	public AcSaveSearchAction() {
	}
	
	// AcSaveSearchAction class execute method
	public ActionForward execute( ActionMapping mapping
								, ActionForm form
								, HttpServletRequest request
								, HttpServletResponse response ) throws ServletException {
		
		// Init
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest( request );
		
		// Perform any common operations (cookies, localization, etc)
		String commonOperationsResult
				= commonActionOperations( requestHandler, response );
		
		// If the common operation is not null, report an error.
		if( commonOperationsResult != null ) {
			
			requestHandler.release();
			return ( mapping.findForward( commonOperationsResult ) );
			
		}
		
		SaveSearchActionForm actionForm = null;
		
		if( form != null ) {
			
			actionForm = ( SaveSearchActionForm )form;
			
		} else
		{
			// The bean is released on every exit, including this exception path.
			requestHandler.release();
			throw( new ServletException( "form is null" ) );
		}
		
		// If the SaveSearch button was pressed...
		if( actionForm.getSaveSearch() != null ) {
			
			// Unless overwriting was already confirmed, check for an existing file
			if( !"true".equalsIgnoreCase( actionForm.getOverwriteSearchFile() ) ) {
				
				// If the file exists, send the user back to the input page
				// with a confirmation prompt set on the request.
				if( searchFileExists( actionForm
									, request
									, requestHandler ) ) {
					
					// Release Bean
					requestHandler.release();
					
					// Return Forward
					return ( buildForwardWithSearchParams( new ActionForward( mapping.getInput() )
														 , actionForm ) );
					
				}
				
			}
			
			// Save the search
			AcSaveSearchAdapter callAdapter = new AcSaveSearchAdapter();
			callAdapter.setParameterHandler( requestHandler );
			
			// Assign search list to the adapter
			callAdapter.setSelectList( actionForm.getSelectList( ) );
			callAdapter.setSearchList( actionForm.getSearchList( ) );
			
			// Prepare the files
			NewFile newFile = new NewFile();
			
			// The name is trimmed only for the blank check. The saved name keeps whatever spacing
			// the user entered.
			String searchfilename = actionForm.getSearchFileName();
			MessageItem errorObject = null;
			
			if( searchfilename != null
				&& searchfilename.trim().length() > 0 ) {
				
				// Make sure we have the .ros extension
				if( !"ros".equalsIgnoreCase( StaticFuncs.getFileExtension(
						searchfilename ) ) ) {
					
					// The extension is added only when it is not already "ros" in any case. So
					// "sales" becomes "sales.ros" and "sales.ROS" stays unchanged.
					searchfilename += ".ros";
					
				}
				
				// if a search file location is given, put the bare file name into that folder
				if( actionForm.getSearchFileLocation( ) != null
					&& actionForm.getSearchFileLocation( ).trim( ).length( ) > 0 ) {
					
					// Only the part after the last "/" of the typed name is kept. It is then
					// combined with the chosen location, so a folder typed into the name is
					// ignored.
					String fn = StaticFuncs.stripFolderName( searchfilename,
															 "/" );
					searchfilename = StaticFuncs.getFullyQualifiedName( actionForm.getSearchFileLocation( ),
																		fn,
																		null );
					
				}
				
				newFile.setName( searchfilename );
				newFile.setDescription( actionForm.getSearchFileDescription( ) );
				// Replacing is always requested here. An existing file was either confirmed by the
				// user or not found by searchFileExists.
				newFile.setReplaceExisting( Boolean.TRUE );
				newFile.setAccessType( FileAccess.Private );
				
				callAdapter.setSearchFile( newFile );
				
				// if the BasedOnFileId passed in is not null, use that as the ObjectIdentifier id, else use name.
				ObjectIdentifier basedOnFile = new ObjectIdentifier( );
				// An id takes precedence over a name. If neither is given, an empty identifier is
				// still passed to the adapter.
				if( actionForm.getBasedOnFileId( ) != null
					&& actionForm.getBasedOnFileId( ).trim( ).length() > 0 ) {
					
					basedOnFile.setId( actionForm.getBasedOnFileId( ) );
					
				} else if( actionForm.getBasedOnFileName( ) != null
						   && actionForm.getBasedOnFileName( ).trim( ).length( ) > 0 ) {
					
					basedOnFile.setName( actionForm.getBasedOnFileName( ) );
					
				}
				
				callAdapter.setBasedOnFile( basedOnFile );
				
				callAdapter.setFileType( actionForm.getFileType( ) );
				
				if( actionForm.getConnectionHandle( ) != null
					&& actionForm.getConnectionHandle( ).trim( ).length( ) > 0 ) {
					
					callAdapter.setConnectionHandle( actionForm.getConnectionHandle( ) );
					
				}
				
				// Now call the Adapter.
				SaveSearchResponse saveResponse = ( SaveSearchResponse )callAdapter.execute( );
				
				// A null response means the save failed. The adapter's error is then reported
				// through the error forward.
				if( saveResponse == null ) {
					errorObject = callAdapter.getErrorObj( );
				}
				
			} else {
				
				// there was no name entered, so report the error.
				errorObject = new MessageItem( );
				errorObject.setKey( "ERROR_SAVE_SEARCH_MISSING_NAME" );
				
			}
			
			if( errorObject != null ) {
				
				// Release Bean
				requestHandler.release();
				
				// Return Forward
				return ( mapping.findForward( resolveErrorForward( request, errorObject ) ) );
				
			}
			
		} else if( actionForm.getCancelSaveSearch() == null ) {
			
			// Neither save nor cancel was pressed, so this is the first display. The form is
			// filled from the request and the input page is shown.
			populateSearchForm( requestHandler
							  , request
							  , actionForm );
			
			// Release Bean
			requestHandler.release();
			
			// Return Forward
			return ( new ActionForward( mapping.getInput( ) ) );
			
		} else {
			
			// cancel was selected, so just return to search.
			request.setAttribute( "searchJSCommand", "searchButton();" );
			
		}
		
		// Clean up the form attribute in the session.
		String attrName = mapping.getAttribute( );
		// Removes the form from the session so a later request does not reuse this request's
		// values.
		request.getSession( ).removeAttribute( attrName );
		
		// Prepare for the redirect.
		String fwd = prepareRedirect( requestHandler, false );
		
		// Release Bean
		requestHandler.release();
		
		// A non-null result means a redirect target is set; use the goto forward.
		if( fwd != null ) {
			return ( mapping.findForward( "goto" ) );
		}
		
		// Return Forward
		return ( buildForwardWithSearchParams( mapping.findForward( "success" )
											 , actionForm ) );
		
	}
	
	/**
	 * Builds the save path exactly as execute does: ".ros" is added and the name is placed in the
	 * search file location. This way the lookup checks the same file the save would replace. A
	 * blank name returns false so that execute reports the missing name itself.
	 */
	private boolean searchFileExists( SaveSearchActionForm actionForm
									, HttpServletRequest request
									, AcRequestHandlerBean requestHandler ) {
		
		/*
		 * Checks whether the search file to be saved already exists. If so, a
		 * confirmation script is stored on the request.
		 */
		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession( );
		String searchfilename = actionForm.getSearchFileName( );
		
		if( searchfilename == null
			|| searchfilename.trim( ).length( ) <= 0 ) {
			
			return ( false );
			
		}
		
		// Make sure we have the .ros extension
		if( !"ros".equalsIgnoreCase( StaticFuncs.getFileExtension(
				searchfilename ) ) ) {
			
			searchfilename += ".ros";
			
		}
		
		if( actionForm.getSearchFileLocation( ) != null
			&& actionForm.getSearchFileLocation( ).trim( ).length( ) > 0 ) {
			
			String fn = StaticFuncs.stripFolderName( searchfilename,
													 "/" );
			searchfilename = StaticFuncs.getFullyQualifiedName( actionForm.getSearchFileLocation( ),
																fn,
																null );
			
		}
		
		IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2( );
		getFileDetailsAdapter.setFileName( searchfilename );
		getFileDetailsAdapter.setHttpRequest( request );
		getFileDetailsAdapter.setParameterHandler( requestHandler );
		getFileDetailsAdapter.setResultDef( new String[ ] { "Name" } );
		
		String existingName;
		// The file counts as existing only if the call returned a response and a non-blank name.
		// Any failed lookup counts as "not found", so the save goes ahead and replaces the file.
		if( getFileDetailsAdapter.execute( ) != null
			&& ( existingName = getFileDetailsAdapter.getFileName( ) ) != null
			&& existingName.trim( ).length( ) > 0 ) {
			
			// The name is JavaScript-encoded because the message is placed inside a double-quoted
			// confirm() call on the page.
			String message = getResources( request ).getMessage( userInfoBean.getAcLocale( ).getJavaLocale( ),
																 "ERROR_SAVE_SEARCH_FILE_EXIST",
																 StaticFuncs.jsEncode( searchfilename ) );
			request.setAttribute( "fileExistJSCommand", "confirm(\"" + message + "\");" );
			
			return ( true );
			
		}
		
		return ( false );
		
	}
	
	/**
	 * Clears the form first, so anything not found in the request ends up empty rather than stale.
	 */
	private static void populateSearchForm( AcRequestHandlerBean requestHandler
										  , HttpServletRequest request
										  , SaveSearchActionForm actionForm ) {
		
		/**
		 * Populate search form sets up the form from the search parameters
		 * and the other options found in the request.
		 */
		actionForm.clear( );
		
		DefaultParamHandler defaultHandler = new DefaultParamHandler( );
		defaultHandler.setRequest( request );
		
		// Expects the "selectlist" and "searchlist" entries to be present, since both are read
		// before any null check.
		Hashtable searchParams = defaultHandler.getSearchParameters( );
		Hashtable selectList = ( Hashtable )searchParams.get( "selectlist" );
		Hashtable selectType = ( Hashtable )searchParams.get( "selecttype" );
		LinkedList llSelectList = ( LinkedList )searchParams.get( "llselectlist" );
		Hashtable searchList = ( Hashtable )searchParams.get( "searchlist" );
		Hashtable searchType = ( Hashtable )searchParams.get( "searchtype" );
		LinkedList llSearchList = ( LinkedList )searchParams.get( "llsearchlist" );
		
		boolean noList = ( searchList.isEmpty( ) && selectList.isEmpty( ) );
		
		ComponentIdentifier[ ] selectComponentIdentifiers = null;
		ComponentType[ ] searchComponentTypes = null;
		
		if( !noList ) {
			
			if( !selectList.isEmpty( ) ) {
				// The array is sized and ordered by the linked list, which keeps request order.
				// The hashtables are only used to look up the type and value for each key.
				selectComponentIdentifiers = new ComponentIdentifier[ llSelectList.size( ) ];
				// make a select component identifier for each selectlist
				for( int elementIndex = 0
					;elementIndex < llSelectList.size( )
					;elementIndex++ ) {
					
					String aSelected = ( String )llSelectList.get( elementIndex );
					// get out the select type
					String aSelectedType = ( String )( selectType.get( aSelected ) );
					
					selectComponentIdentifiers[ elementIndex ] = new ComponentIdentifier( );
					// A null key leaves an empty identifier in its slot, so the array length still
					// matches the list.
					if( aSelected != null ) {
						if( ( aSelectedType != null )
							&& "id".equalsIgnoreCase( aSelectedType ) ) {
							
							selectComponentIdentifiers[ elementIndex ].setId( aSelected.trim( ) );
							
						}
						else {
							
							selectComponentIdentifiers[ elementIndex ].setName( aSelected.trim( ) );
							
						}
					}
				}
			}
			
			if( !searchList.isEmpty( ) ) {
				// make a component value for each searchList
				searchComponentTypes = new ComponentType[ llSearchList.size( ) ];
				for( int elementIndex = 0
					;elementIndex < llSearchList.size( )
					;elementIndex++ ) {
					
					String asearchList = ( String )llSearchList.get( elementIndex );
					searchComponentTypes[ elementIndex ] = new ComponentType( );
					// the key is used as the id or the name, depending on the search type
					if( asearchList != null ) {
						
						String aSearchedValue = ( String )( searchList.get( asearchList ) );
						String aSearchedType = ( String )( searchType.get( asearchList ) );
						
						// A type of "id" in any case stores the key as an id. Any other type,
						// including a missing one, stores it as a name.
						if( ( aSearchedType != null )
							&& "id".equalsIgnoreCase( aSearchedType ) ) {
							
							searchComponentTypes[ elementIndex ].setId( asearchList.trim( ) );
							searchComponentTypes[ elementIndex ].setValue( aSearchedValue );
							
						} else {
							
							searchComponentTypes[ elementIndex ].setName( asearchList.trim( ) );
							searchComponentTypes[ elementIndex ].setValue( aSearchedValue );
							
						}
					}
				}
			}
		}
		// Both stay null when the lists are empty, which clears any earlier lists on the form.
		actionForm.setSelectList( selectComponentIdentifiers );
		actionForm.setSearchList( searchComponentTypes );
		
		//
		// pull the remaining options out of the request
		//
		String[ ] params = requestHandler.getParameterNames( );
		// With no parameters, the based-on file, the suggested name and the default folder are all
		// left unset.
		if( params == null ) {
			return;
		}
		
		// do this so we make sure we have all the options first.
		String basedOnFileName = null;
		String basedOnName = null;
		String basedOnFileId = null;
		
		for( int index = 0
			;index < params.length
			;index++ ) {
			
			String key = params[ index ];
			String value = requestHandler.getParameter( key );
			
			if( value != null ) {
				
				value = value.trim( );
				
			}
			
			if( "Name".equalsIgnoreCase( key ) ) {
				
				basedOnFileName = value;
				
			} else if( "Id".equalsIgnoreCase( key ) ) {
				
				basedOnFileId = value;
				
			} else if( "BasedOnFile".equalsIgnoreCase( key ) ) {
				
				basedOnName = value;
				
			} else if( "SearchFileName".equalsIgnoreCase( key ) ) {
				
				actionForm.setSearchFileName( value, true );
				
			} else if( "ConnectionHandle".equalsIgnoreCase( key ) ) {
				
				actionForm.setConnectionHandle( value );
				
			} else if( "__executablename".equalsIgnoreCase( key ) ) {
				
				actionForm.setExecutableName( value );
				
			} else if( "__executableid".equalsIgnoreCase( key ) ) {
				
				actionForm.setExecutableId( value );
				
			} else if( "saveoutput".equalsIgnoreCase( key ) ) {
				
				actionForm.setSaveOutput( value );
				
			} else if( "outputname".equalsIgnoreCase( key ) ) {
				
				actionForm.setOutputName( value );
				
			} else if( "fileType".equalsIgnoreCase( key ) ) {
				
				actionForm.setFileType( value );
				
			}
			
		}
		
		// figure out what to use as the based on file name
		if( ( basedOnName != null ) && ( basedOnName.trim( ).length( ) > 0 ) ) {
			
			// BasedOnFile takes precedence over Name when both are non-blank.
			actionForm.setBasedOnFileName( basedOnName );
			
		} else if( ( basedOnFileName != null )
				   && ( basedOnFileName.trim( ).length( ) > 0 ) ) {
			
			actionForm.setBasedOnFileName( basedOnFileName );
			
		}
		
		if( ( basedOnFileId != null )
			&& ( basedOnFileId.trim( ).length( ) > 0 ) ) {
			
			actionForm.setBasedOnFileId( basedOnFileId );
			
		}
		
		// work out what the search file is named, based on options
		String searchfile = null;
		
		// In order of priority
		if( ( actionForm.getSearchFileName( ) != null )
			&& !"".equals( actionForm.getSearchFileName( ).trim( ) ) ) {
			
			searchfile = actionForm.getSearchFileName( );
			
		} else if( ( actionForm.getBasedOnFileName( ) != null )
				   && !"".equals( actionForm.getBasedOnFileName( ).trim( ) ) ) {
			
			searchfile = actionForm.getBasedOnFileName( );
			
		} else if( ( actionForm.getOutputName( ) != null )
				   && !"".equals( actionForm.getOutputName( ).trim( ) )
				   && ( actionForm.getSaveOutput( ) != null )
				   && !"".equals( actionForm.getSaveOutput( ).trim( ) )
				   && "true".equalsIgnoreCase( actionForm.getSaveOutput( ).trim( ) ) ) {
			
			// The output name is used only when saveoutput is "true".
			searchfile = actionForm.getOutputName( );
			
		} else if( ( actionForm.getExecutableName( ) != null )
				   && !"".equals( actionForm.getExecutableName( ).trim( ) ) ) {
			
			searchfile = actionForm.getExecutableName( );
		} else if( ( actionForm.getExecutableId( ) != null )
				   && !"".equals( actionForm.getExecutableId( ).trim( ) ) ) {
			
			// we were not given a name, but the executable id.
			// Try to set the search name with an actual name
			IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2( );
			// Looks up the name for the executable id. If the call fails, no name is suggested.
			getFileDetailsAdapter.setFileId( actionForm.getExecutableId( ) );
			getFileDetailsAdapter.setHttpRequest( request );
			getFileDetailsAdapter.setParameterHandler( requestHandler );
			// only the file name is needed
			getFileDetailsAdapter.setResultDef( new String[ ] { "Name" } );
			
			Object callResponse = getFileDetailsAdapter.execute( );
			
			if( callResponse == null ) {
				
				// not much we can do here, really.
				searchfile = null;
				
			} else {
				
				searchfile = getFileDetailsAdapter.getFileName( );
				
			}
			
		} else if( ( actionForm.getBasedOnFileId( ) != null )
				   && !"".equals( actionForm.getBasedOnFileId( ).trim( ) ) ) {
			
			// we were not given a name, but the based on file id.
			// Try to set the search name with an actual name
			IPortalGetFileDetailsAdapter2 getFileDetailsAdapter = new IPortalGetFileDetailsAdapter2( );
			getFileDetailsAdapter.setFileId( actionForm.getBasedOnFileId( ) );
			getFileDetailsAdapter.setHttpRequest( request );
			getFileDetailsAdapter.setParameterHandler( requestHandler );
			// only the file name is needed
			getFileDetailsAdapter.setResultDef( new String[ ] { "Name" } );
			
			Object callResponse = getFileDetailsAdapter.execute( );
			
			if( callResponse == null ) {
				
				// not much we can do here, really.
				searchfile = null;
				
			} else {
				
				searchfile = getFileDetailsAdapter.getFileName( );
				
			}
			
		}
		
		if( searchfile != null && searchfile.trim().length() > 0 ) {
			
			// strip path, then version number, then .ext
			String strippedName = StaticFuncs.stripFileExtension(
					StaticFuncs.stripVersionNumber(
							StaticFuncs.stripFolderName( searchfile, "/" ) ) );
			
			actionForm.setSearchFileName( strippedName, true );
			
		}
		
		// now that we know what we're doing, also set the default folder for to save search
		
		// obtain it
		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession( );
		// The user's home folder comes first. The folder of the file the suggestion came from is
		// used only when no home folder is set.
		String foldername = userInfoBean.getHomefolder();
		if( foldername == null || foldername.trim().length() <= 0 ) {
			
			foldername = StaticFuncs.getFolderFromFilename( searchfile );
		
		}
		
		actionForm.setSearchFileLocation( foldername, true );
		
	}
	
	private static ActionForward buildForwardWithSearchParams( ActionForward fwd
															 , SaveSearchActionForm savesearchForm ) {
		
		/*
		 * given a basic fwd, and a form, build the forward
		 */
		
		// check for nulls and bail
		if( fwd == null ) {
			
			return ( null );
			
		}
		
		// normally just use the baseactionpath
		StringBuffer retpath = new StringBuffer( );
		
		retpath.append( StaticFuncs.appendRequiredDataToBasePath( fwd.getPath( ) ) );
		
		if( ( savesearchForm.getBasedOnFileId( ) != null )
			&& ( savesearchForm.getBasedOnFileId( ).trim( ).length( ) > 0 ) ) {
			
			// The id or name is appended with no separator, while later pieces start with "&". The
			// id takes precedence over the name, as in execute.
			retpath.append( "id=" + savesearchForm.getBasedOnFileId( ) );
			
		} else if( ( savesearchForm.getBasedOnFileName( ) != null )
				   && ( savesearchForm.getBasedOnFileName( ).trim( ).length( ) > 0 ) ) {
			
			retpath.append( "name=" + StaticFuncs.encode( savesearchForm.getBasedOnFileName( ) ) );
			
		}
		if( ( savesearchForm.getConnectionHandle( ) != null )
			&& ( savesearchForm.getConnectionHandle( ).trim( ).length( ) > 0 ) ) {
			
			retpath.append( "&connectionHandle="
							+ StaticFuncs.encode( savesearchForm.getConnectionHandle( ) ) );
			
		}
		
		if( ( savesearchForm.getExecutableName( ) != null )
			&& ( savesearchForm.getExecutableName( ).trim( ).length( ) > 0 ) ) {
			
			retpath.append( "&__executablename="
							+ StaticFuncs.encode( savesearchForm.getExecutableName( ) ) );
			
		}
		
		if( ( savesearchForm.getExecutableId( ) != null )
			&& ( savesearchForm.getExecutableId( ).trim( ).length( ) > 0 ) ) {
			
			retpath.append( "&__executableid="
							+ savesearchForm.getExecutableId( ) );
			
		}
		
		String locType =
			savesearchForm.getFileType( );
		if( ( locType != null )
			&& ( locType.trim( ).length( ) > 0 ) ) {
			
			// we have a file type -- need to put it in
			retpath.append( "&fileType="
							+ locType );
			
		}
		
		// at this point we have a complete forward for this case 
		ActionForward actionForward = new ActionForward( );
		
		actionForward.setPath( retpath.toString( ) );
		// Keeps the redirect setting of the forward that was passed in.
		actionForward.setRedirect( fwd.getRedirect( ) );
		
		return ( actionForward );
		
	}
	
}
