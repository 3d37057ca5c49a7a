package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetJobDetails;

import java.rmi.RemoteException;

/**
 * Reads the details of the request's job (jobid parameter): its attributes, input, schedules,
 * status and awaited event, with its query when asked for one (the server refuses with 3073 for a
 * job that runs no query) or else its report parameters. Answers the GetJobDetailsResponse.
 */
public class AcGetJobDetailsAdapter extends AcJobAdapter
{
    /**
     * False by default, so report parameters are asked for unless setIsQuery(true) is called.
     */
    private boolean isQuery = false;

    public void setIsQuery( boolean isQuery )
    {
        this.isQuery = isQuery;
    }

    /** The details to ask for: the query's or the report parameters. */
    static ArrayOfString resultDef( boolean isQuery )
    {
        // Always six names, the last one either Query or ReportParameters and never both. The
        // notice adapter uses this too, so both ask for the same parts.
        return new ArrayOfString( new String[]{ "JobAttributes", "InputDetail", "Schedules", "Status",
                "WaitForEvent", isQuery ? "Query" : "ReportParameters" } );
    }

    protected Object invokeService( ) throws RemoteException
    {
        GetJobDetails request = new GetJobDetails( );
        // The jobid parameter, else the id parameter.
        request.setJobId( jobId( ) );
        request.setResultDef( resultDef( isQuery ) );
        return port( ).getJobDetails( request );
    }
}
