package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.SelectJobSchedules;

import java.rmi.RemoteException;

/**
 * Lists the user's scheduled jobs, filtered by the job name filter kept for the scheduled page;
 * answers the SelectJobSchedulesResponse.
 */
public class AcSelectJobSchedulesAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        SelectJobSchedules request = new SelectJobSchedules( );
        // Read from the session user's properties on each call, so a changed filter applies at
        // once.
        request.setJobNameMatch( nameMatch( m_requestHandler.getUserInfoBeanFromSession( ).getProperty(
                "scheduledjobfilter" ) ) );
        return port( ).selectJobSchedules( request );
    }
}
