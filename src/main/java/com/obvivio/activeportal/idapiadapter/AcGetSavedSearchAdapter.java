/*
 * Builds one GetSavedSearch request through its setters and sends it when the base adapter invokes
 * the service, answering the server's response unchanged.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetSavedSearch;
import com.obvivio.schemas.ObjectIdentifier;

import java.rmi.RemoteException;

/**
 * Reads a saved search: the fields it selects and the values it searches for.
 */
public class AcGetSavedSearchAdapter extends IPortalBaseAdapter
{
    private final GetSavedSearch request = new GetSavedSearch();

    /**
     * The setters fill the shared request field, so they must be called before the base adapter
     * runs this.
     */
    protected Object invokeService() throws RemoteException
    {
        return proxy.getProxyPort().getSavedSearch( request );
    }

    public void setSearchObject( ObjectIdentifier searchObject )
    {
        request.setSearchObject( searchObject );
    }

    public void setBasedOnObject( ObjectIdentifier basedOnObject )
    {
        request.setBasedOnObject( basedOnObject );
    }
}
