/*
 * Lists the items in a repository folder. The request either arrives ready-made or is built here
 * from a fetch size, a set of result columns and optional search conditions. invokeService sends
 * it over the SOAP proxy when the session is enterprise, and otherwise through a local repository
 * lookup for the current folder. The returned items are kept in files, which the folder helpers
 * then read. files is never left null after invokeService, so getFolders and hasDirectory are
 * meant to be called after it.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.ArrayOfFileCondition;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFolderItems;
import com.obvivio.schemas.GetFolderItemsResponse;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

public class IPortalGetFolderItemsAdapter extends IPortalBaseAdapter {
    public static final String RESULT_DEF_PAGE_COUNT = "PageCount";
    public static final String RESULT_DEF_SIZE = "Size";

    public static final String RESULT_DEF_TIMESTAMP = "Timestamp";

    public static final String RESULT_DEF_DESCRIPTION = "Description";

    public static final String RESULT_DEF_VERSION_NAME = "VersionName";

    public static final String RESULT_DEF_VERSION = "Version";

    public static final String RESULT_DEF_FILE_TYPE =  "FileType";

    public static final String RESULT_DEF_NAME =  "Name";

    /**
     * A single shared empty array that stands in for "no items" after a call that returned none.
     */
    static final File[] emptyFileArray = {};

    protected File[] files;

    /**
     * The columns requested by default for each listed item.
     */
    private static final String sResultDefs[] = {
            RESULT_DEF_NAME,
            RESULT_DEF_FILE_TYPE,
            RESULT_DEF_VERSION, RESULT_DEF_VERSION_NAME,
            RESULT_DEF_DESCRIPTION, RESULT_DEF_TIMESTAMP, RESULT_DEF_SIZE,
            RESULT_DEF_PAGE_COUNT };
    /**
     * Refers to the shared default array until setResultDefs replaces it.
     */
    protected String[] resultDefs = sResultDefs;
    GetFolderItems request = new GetFolderItems();

    GetFolderItemsResponse response = null;

    /**
     * True only when a ready-made request was passed to the constructor; invokeService then sends
     * it without adding result columns or conditions.
     */
    protected boolean useRequestObject = false;

    /**
     * Conditions added here are copied into the request's search when invokeService runs, and only
     * when useRequestObject is false.
     */
    protected transient ArrayList searchConditions = new ArrayList();

    private String currentFolder = null;

    /**
     * The given request replaces the default one and is used exactly as passed; no fetch size or
     * search is set on it here.
     */
    public IPortalGetFolderItemsAdapter( GetFolderItems request )
    {
        this.request = request;
        this.useRequestObject = true;
    }

    /**
     * Conditions accumulate across calls, and each added one becomes a FileCondition in the search
     * sent by invokeService.
     */
    public void addSearchCondition( FileField fileField, String match )
    {
        FileCondition condition = new FileCondition();
        condition.setField( fileField );
        condition.setMatch( match );
        searchConditions.add( condition );
    }
    /**
     * Uses the configured maximum list size as the fetch size.
     */
    public IPortalGetFolderItemsAdapter()
    {
        setFileSearch( StaticFuncs.getMaxListSize() );
    }
    
    /**
     * A non-numeric value or one of zero or less falls back to the configured maximum. For example
     * "50" gives 50, while "abc" or "0" gives the maximum.
     */
    public IPortalGetFolderItemsAdapter(String fetchSize)
    {
        int size = 0;
        
        try
        {
            size = Integer.parseInt(fetchSize);
        }
        catch (NumberFormatException nfe)
        {
            size = StaticFuncs.getMaxListSize();
        }
        setFileSearch( size <= 0? StaticFuncs.getMaxListSize() :size );           
    }

    protected Object invokeService() throws RemoteException
    {
        // The result columns are set on every call, while the condition array is set only when at
        // least one condition was added.
        if( !useRequestObject )
        {
            // Init Service Msg Objets
            ArrayOfString resultDefStr = new ArrayOfString();

            resultDefStr.setString(resultDefs);
            request.setResultDef(resultDefStr);
            if (searchConditions.size() > 0) {
                ArrayOfFileCondition arrayFileCon = new ArrayOfFileCondition();
                arrayFileCon.setFileCondition((FileCondition[]) searchConditions
                    .toArray(new FileCondition[searchConditions.size()]));
                // Relies on the search created in setFileSearch, which every constructor except
                // the request-object one sets up.
                request.getSearch().setConditionArray(arrayFileCon);
            }
        }
        // On the enterprise path the connection handle header set by the base class is cleared to
        // null just before the proxy call.
        if( portalSession.isEnterprise() )
        {
            // Call service
            proxy.getActuateAPI().setConnectionHandle(null);
            response = proxy.getProxyPort().getFolderItems(request);
        }
        else
        {
            // The non-enterprise path does not use the proxy, and it also passes the current
            // folder, which setCurrentFolder must have set.
            response = Utility.getRepositoryFolderItems( request, portalSession, getCurrentFolder() );
        }
        // Put list together
        if( null != response && null != response.getItemList() )
        {
            files = response.getItemList().getFile();
        }

        // Covers both a null response and a response with no item list, so files is never left
        // null.
        if( null == files )
        {
            files = emptyFileArray;
        }
        return response;
    }

    /**
     * Returns the items whose file type is "directory", ignoring case, in the order the service
     * returned them.
     */
    public Vector getFolders()
    {
        Vector cFolders = new Vector();
        for( int i = 0; i < files.length; i++ )
        {
            if( "directory".equalsIgnoreCase( files[ i ].getFileType() ))
            {
                cFolders.add( files[ i ] );
            }
        }
        return cFolders;
    }

    public boolean hasDirectory()
    {
        for( int i = 0; i < files.length; i++ )
        {
            if ( "directory".equalsIgnoreCase( files[ i ].getFileType() ) )
            {
                return true;
            }
        }
        return false;
    }

    public GetFolderItems getRequest()
    {
        return request;
    }

    public GetFolderItemsResponse getResponse()
    {
        return response;
    }

    public void setRequest( GetFolderItems request )
    {
        this.request = request;
    }

    public void setResponse( GetFolderItemsResponse response )
    {
        this.response = response;
    }

    public File[] getFiles()
    {
        return files;
    }

    public String[] getResultDefs()
    {
        return resultDefs;
    }

    public void setResultDefs( String[] resultDefs )
    {
        this.resultDefs = resultDefs;
    }

    /**
     * Every call replaces the whole search definition, with a forward fetch direction and the
     * given fetch size.
     */
    protected void setFileSearch(Integer fetchSize) 
    {
    	// A fetch size of zero or less is replaced by the configured maximum list size.
    	if (fetchSize.intValue() <= 0) fetchSize = StaticFuncs.getMaxListSize();
        
		FileSearch searchDefinition = new FileSearch();
        Boolean foward = Boolean.TRUE;
		searchDefinition.setFetchDirection(foward);
        searchDefinition.setFetchSize(fetchSize);
		
		request.setSearch( searchDefinition );
	}
	
    public void setLastestVersionOnly( boolean b )
    {
        request.setLatestVersionOnly( b );
    }

    public void setFolderName(String folderName) 
    {
        request.setFolderName( folderName );
    }
    public String getCurrentFolder() 
    {
        return currentFolder;
    }

    public void setCurrentFolder(String folder) 
    {
        this.currentFolder = folder;
    }
}
