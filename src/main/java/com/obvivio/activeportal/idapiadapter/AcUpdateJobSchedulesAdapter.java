package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobScheduleSearch;
import com.obvivio.schemas.UpdateJobSchedules;

import java.rmi.RemoteException;

/**
 * Gives the scheduled jobs that the search matches the attributes set (such as a new parameter
 * file id); answers the UpdateJobSchedulesResponse.
 */
public class AcUpdateJobSchedulesAdapter extends AcJobAdapter
{
    /**
     * Search and attributes stay on this request across calls; whichever was never set is sent as
     * null.
     */
    private final UpdateJobSchedules request = new UpdateJobSchedules( );

    public void setJobSearch( JobScheduleSearch search )
    {
        request.setSearch( search );
    }

    public void setAttributes( JobProperties attributes )
    {
        request.setAttributes( attributes );
    }

    protected Object invokeService( ) throws RemoteException
    {
        return port( ).updateJobSchedules( request );
    }
}
