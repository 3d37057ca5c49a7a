package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetSystemInfo;

import java.rmi.RemoteException;

/**
 * Reads the system information of the report server: its name.
 */
public class AcGetVolumesAdapter extends IPortalBaseAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        // The request has no fields. Unlike the job adapters, this call is not refused for a local
        // repository session.
        return proxy.getProxyPort( ).getSystemInfo( new GetSystemInfo( ) );
    }
}
