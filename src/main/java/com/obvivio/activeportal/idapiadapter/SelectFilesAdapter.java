/*
 * Lists a folder's files with a fixed set of result columns; the caller fills in the FileSearch
 * from getSearch and the other request fields before the call.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.FileSearch;

/**
 * Selects the files of a working folder that match the search that the caller fills in.
 */
public class SelectFilesAdapter extends AcSelectFilesAdapter
{
    private static final String[] RESULT_DEF = { "Id", "Name", "FileType", "Version", "VersionName", "Description",
            "TimeStamp", "Size", "PageCount", "Owner" };

    public SelectFilesAdapter( )
    {
        // Starts with an empty search, which getSearch returns from the request for the caller to
        // fill in.
        super( RESULT_DEF, new FileSearch( ) );
    }

    public FileSearch getSearch( )
    {
        return request.getSearch( );
    }

    public void setLatestVersionOnly( Boolean latestVersionOnly )
    {
        // A null value is passed on as it is.
        request.setLatestVersionOnly( latestVersionOnly );
    }

    public void setRecursive( Boolean recursive )
    {
        request.setRecursive( recursive );
    }

    public void setWorkingFolderName( String workingFolderName )
    {
        request.setWorkingFolderName( workingFolderName );
    }
}
