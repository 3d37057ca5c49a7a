/*
 * Sends the GetQuery request built by the setters, and by callers through getRequest, then keeps
 * the query of the answer for getQuery.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetQuery;
import com.obvivio.schemas.GetQueryResponse;
import com.obvivio.schemas.Query;

import java.rmi.RemoteException;

/**
 * Reads the query of a query file, by name or id; the caller sets the request's options.
 */
public class AcGetQueryAdapter extends IPortalBaseAdapter
{
    private final GetQuery request = new GetQuery();
    private Query query;

    protected Object invokeService() throws RemoteException
    {
        GetQueryResponse response = proxy.getProxyPort().getQuery( request );
        // Stays null until a call returns.
        query = response.getQuery();
        return response;
    }

    public GetQuery getRequest()
    {
        // The live request is returned, so changes made to it go out on the next call.
        return request;
    }

    public Query getQuery()
    {
        return query;
    }

    public void setQueryFileName( String queryFileName )
    {
        request.setQueryFileName( queryFileName );
    }

    public void setQueryFileId( String queryFileId )
    {
        request.setQueryFileId( queryFileId );
    }
}
