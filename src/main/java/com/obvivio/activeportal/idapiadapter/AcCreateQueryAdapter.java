/*
 * Collects a query, the file to save it as and the copy options into one CreateQuery request
 * through the setters. invokeService sends it and keeps a File built from the answer for
 * getQueryFile. The request object is reused, so values set once stay for later calls.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.CreateQuery;
import com.obvivio.schemas.CreateQueryResponse;
import com.obvivio.schemas.File;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Query;

import java.rmi.RemoteException;

/**
 * Saves a query on a data source as a query file.
 */
public class AcCreateQueryAdapter extends IPortalBaseAdapter
{
    private final CreateQuery request = new CreateQuery();
    private File queryFile;

    protected Object invokeService() throws RemoteException
    {
        // The response carries only the id, so the name comes from the NewFile that was sent; with
        // no NewFile set, the name stays null while the id still comes from the server.
        CreateQueryResponse response = proxy.getProxyPort().createQuery( request );
        queryFile = new File();
        queryFile.setId( response.getFileId() );
        queryFile.setName( request.getQueryFile() == null ? null : request.getQueryFile().getName() );
        return response;
    }

    /** The query file saved, with its id; null before a save that succeeded. */
    public File getQueryFile()
    {
        return queryFile;
    }

    public void setQueryFile( NewFile queryFile )
    {
        request.setQueryFile( queryFile );
    }

    public void setBasedOnFileName( String basedOnFileName )
    {
        request.setBasedOnFileName( basedOnFileName );
    }

    public void setCopyFromLatestVersion( Boolean copyFromLatestVersion )
    {
        request.setCopyFromLatestVersion( copyFromLatestVersion );
    }

    public void setQuery( Query query )
    {
        request.setQuery( query );
    }
}
