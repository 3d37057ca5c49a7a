/*
 * Sends a GetJobDetails for the id given by setJobId and keeps the response so the four getters
 * can read its parts.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetJobDetails;
import com.obvivio.schemas.GetJobDetailsResponse;
import com.obvivio.schemas.JobInputDetail;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.Query;

import java.rmi.RemoteException;

/**
 * Reads a query job's attributes, input, schedules and query, for running the query again; the
 * getters give null until a call succeeded.
 */
public class AcGetJobDetailsAdapter2 extends AcJobAdapter
{
    /**
     * Taken from the setter, not from the request; if it was never set, null is sent to the
     * server.
     */
    private String jobId;
    private GetJobDetailsResponse response;

    public void setJobId( String jobId )
    {
        this.jobId = jobId;
    }

    protected Object invokeService( ) throws RemoteException
    {
        GetJobDetails request = new GetJobDetails( );
        request.setJobId( jobId );
        // Only these four parts are asked for, so the response carries no status or report
        // parameters.
        request.setResultDef( new ArrayOfString( new String[]{ "JobAttributes", "InputDetail", "Schedules", "Query" } ) );
        // Stored only when the call returns; a call that throws keeps the earlier response for the
        // getters.
        response = port( ).getJobDetails( request );
        return response;
    }

    public JobProperties getJobAttributes( )
    {
        return response == null ? null : response.getJobAttributes( );
    }

    public JobInputDetail getInputDetail( )
    {
        return response == null ? null : response.getInputDetail( );
    }

    public JobSchedule getSchedules( )
    {
        return response == null ? null : response.getSchedules( );
    }

    public Query getQuery( )
    {
        return response == null ? null : response.getQuery( );
    }
}
