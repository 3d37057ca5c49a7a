package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetFileTypes;

import java.rmi.RemoteException;

/**
 * Reads the file types of the volume from the report server (refused for a session on the local
 * repository); answers the GetFileTypesResponse.
 */
public class AcGetFileTypesAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        // port() refuses this before the call for a local repository session; the request carries
        // no fields.
        return port( ).getFileTypes( new GetFileTypes( ) );
    }
}
