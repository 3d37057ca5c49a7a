package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteJobSchedule;
import com.obvivio.schemas.TransactionOperation;

import java.rmi.RemoteException;

/**
 * Deletes the scheduled job of the request (jobid or id parameter), so it no longer runs; answers
 * the AdministrateResponse.
 */
public class AcDeleteJobScheduleAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        DeleteJobSchedule delete = new DeleteJobSchedule( );
        // An id list holding just this job; deleting its schedule stops its later runs.
        delete.setIdList( new ArrayOfString( new String[]{ jobId( ) } ) );
        TransactionOperation operation = new TransactionOperation( );
        operation.setDeleteJobSchedule( delete );
        return administrate( operation );
    }
}
