package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.GetNoticeJobDetails;

import java.rmi.RemoteException;

/**
 * Reads the details of the job of a notice (jobid parameter) of the channel of the __channel
 * parameter or of the user's personal notices, as AcGetJobDetailsAdapter does for a job; answers
 * the GetNoticeJobDetailsResponse.
 */
public class AcGetNoticeJobDetailsAdapter extends AcJobAdapter
{
    private boolean isQuery = false;

    public void setIsQuery( boolean isQuery )
    {
        this.isQuery = isQuery;
    }

    protected Object invokeService( ) throws RemoteException
    {
        GetNoticeJobDetails request = new GetNoticeJobDetails( );
        request.setJobId( jobId( ) );
        // Null when __channel is missing or is __personal in any case, which selects the user's
        // personal notices.
        request.setChannelName( channel( ) );
        // The same result list as a job's details, so both responses carry the same parts.
        request.setResultDef( AcGetJobDetailsAdapter.resultDef( isQuery ) );
        return port( ).getNoticeJobDetails( request );
    }
}
