package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.CancelJob;

import java.rmi.RemoteException;

/**
 * Cancels the job of the request's jobid parameter; answers the server's CancelJobResponse.
 */
public class AcCancelJobAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        CancelJob request = new CancelJob( );
        // One job per request; the server's response is returned as it comes.
        request.setJobId( jobId( ) );
        return port( ).cancelJob( request );
    }
}
