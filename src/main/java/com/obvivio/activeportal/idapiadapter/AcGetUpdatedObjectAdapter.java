package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.Operation;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;

/**
 * Sends one viewer or designer operation on the report of the request's __report parameter to
 * the server and writes the page content it answers into the output stream; answers the
 * GetUpdatedObjectsResponse.
 */
public class AcGetUpdatedObjectAdapter extends AcJobAdapter
{
    private Operation operation;
    /**
     * The caller's stream is written to, never replaced, so repeated calls append to the same
     * stream.
     */
    private ByteArrayOutputStream outputStream;

    public void setOperation( Operation operation )
    {
        this.operation = operation;
    }

    public void setOutputStream( ByteArrayOutputStream outputStream )
    {
        this.outputStream = outputStream;
    }

    public ByteArrayOutputStream getOutputStream( )
    {
        return outputStream;
    }

    /** Like execute(): null on failure, with the error object set. */
    public Object executeGetUpdatedObject( )
    {
        return execute( );
    }

    protected Object invokeService( ) throws RemoteException
    {
        GetUpdatedObjects request = new GetUpdatedObjects( );
        // A request always carries exactly one operation.
        request.setOperation( new Operation[]{ operation } );
        String report = m_requestHandler.getParameterFromHttpRequest( "__report", null );
        // Without a __report parameter the request names no object.
        if ( report != null )
        {
            request.setObject( new ObjectIdentifier( ) );
            request.getObject( ).setName( report );
        }
        GetUpdatedObjectsResponse response = port( ).getUpdatedObjects( request );
        // Page content is written only when a stream was set and the response carries data; the
        // response is answered either way.
        if ( outputStream != null && response.getPageContent( ) != null
                && response.getPageContent( ).getContentData( ) != null )
            outputStream.write( response.getPageContent( ).getContentData( ), 0,
                    response.getPageContent( ).getContentData( ).length );
        return response;
    }
}
