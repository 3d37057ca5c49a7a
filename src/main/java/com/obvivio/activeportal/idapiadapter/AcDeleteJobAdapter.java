package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteJob;
import com.obvivio.schemas.TransactionOperation;

import java.rmi.RemoteException;

/**
 * Deletes the job of the request (jobid or id parameter) from the server's job list; answers the
 * AdministrateResponse.
 */
public class AcDeleteJobAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        DeleteJob delete = new DeleteJob( );
        // An id list holding just this job, inside one administrate operation.
        delete.setIdList( new ArrayOfString( new String[]{ jobId( ) } ) );
        TransactionOperation operation = new TransactionOperation( );
        operation.setDeleteJob( delete );
        return administrate( operation );
    }
}
