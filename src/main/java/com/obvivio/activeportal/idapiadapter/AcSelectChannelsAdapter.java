package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.SelectChannels;

import java.rmi.RemoteException;

/**
 * Lists the channels whose name matches the filter (all for none), or only those a user
 * subscribes to.
 */
public class AcSelectChannelsAdapter extends IPortalBaseAdapter
{
    /**
     * The setters fill this one request, and each call sends it as it stands, so values set stay
     * for later calls.
     */
    private final SelectChannels request = new SelectChannels();

    protected Object invokeService() throws RemoteException
    {
        return proxy.getProxyPort().selectChannels( request );
    }

    public void setFilter( String filter )
    {
        request.setName( filter );
    }

    public void setSubscribedUsername( String username )
    {
        request.setSubscribedUserName( username );
    }
}
