/*
 * The setters fill a single ExecuteQuery request, and invokeService sends it and stores the
 * response. The status, error, object, output type, executable id and connection getters all read
 * that stored response, and each gives null before a call has returned. The request object is
 * kept, so values set stay for later calls.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ExecuteQuery;
import com.obvivio.schemas.ExecuteQueryResponse;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.Query;

import java.rmi.RemoteException;

/**
 * Runs a query on a data source at once, saving its output or not, and gives the status and the
 * object (and connection) to view the output with.
 */
public class AcExecuteQueryAdapter extends IPortalBaseAdapter
{
    private final ExecuteQuery request = new ExecuteQuery();
    /**
     * Set only when the call returns; a call that throws leaves the earlier value in place.
     */
    private ExecuteQueryResponse response;

    protected Object invokeService() throws RemoteException
    {
        response = proxy.getProxyPort().executeQuery( request );
        return response;
    }

    public void setInputFileId( String inputFileId )
    {
        request.setInputFileId( inputFileId );
    }

    public void setInputFileName( String inputFileName )
    {
        request.setInputFileName( inputFileName );
    }

    public void setQuery( Query query )
    {
        request.setQuery( query );
    }

    public Query getQuery()
    {
        return request.getQuery();
    }

    public void setSaveOutputFile( boolean saveOutputFile )
    {
        // Booleans are boxed for the schema type; an option never set stays null in the request
        // and is left to the server.
        request.setSaveOutputFile( Boolean.valueOf( saveOutputFile ) );
    }

    public boolean isSaveOutputFile()
    {
        // Null-safe, so an option never set reads as false.
        return Boolean.TRUE.equals( request.getSaveOutputFile() );
    }

    public void setRequestedOutputFile( NewFile requestedOutputFile )
    {
        request.setRequestedOutputFile( requestedOutputFile );
    }

    public void setRunLatestVersion( boolean runLatestVersion )
    {
        request.setRunLatestVersion( Boolean.valueOf( runLatestVersion ) );
    }

    public void setProgressiveViewing( boolean progressiveViewing )
    {
        request.setProgressiveViewing( Boolean.valueOf( progressiveViewing ) );
    }

    public String getStatus()
    {
        return response == null ? null : response.getStatus();
    }

    public String getErrorDescription()
    {
        return response == null ? null : response.getErrorDescription();
    }

    public String getObjectId()
    {
        return response == null ? null : response.getObjectId();
    }

    public String getOutputFileType()
    {
        return response == null ? null : response.getOutputFileType();
    }

    public String getExecutableFileId()
    {
        return response == null ? null : response.getExecutableFileId();
    }

    /** The connection the server answered for the output, else the one sent. */
    public String getConnectionHandle()
    {
        // A handle answered by the server wins over the one sent. Before a call, or when the
        // answer carries none, the handle given to the adapter is returned.
        return response != null && response.getConnectionHandle() != null ? response.getConnectionHandle()
            : super.getConnectionHandle();
    }
}
