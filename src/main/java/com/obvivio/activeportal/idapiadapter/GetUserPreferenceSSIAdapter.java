package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetUserPreference;

import java.rmi.RemoteException;

/**
 * Reads the preferences a GetUserPreference request names, with the session of the auth id given
 * (else the portal's). Unlike the administration API's adapter of the same name, which reads the
 * three profile preferences only, it sends the request as it is.
 */
public class GetUserPreferenceSSIAdapter extends IPortalBaseAdapter
{
    private GetUserPreference request;
    private String authId;

    protected Object invokeService() throws RemoteException
    {
        // With no auth id given, the proxy keeps the session it already has.
        if( authId != null )
            proxy.getActuateAPI().setAuthId( authId );
        // The request goes out unchanged, so it alone decides which preferences are read.
        return proxy.getProxyPort().getUserPreference( request );
    }

    public void setUserPrefrenceRequest( GetUserPreference request )
    {
        this.request = request;
    }

    public void setAuthId( String authId )
    {
        this.authId = authId;
    }
}
