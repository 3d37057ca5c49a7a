package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteJobNotice;
import com.obvivio.schemas.TransactionOperation;

import java.rmi.RemoteException;

/**
 * Deletes the notice of the request's job (jobid or id parameter) from the channel of the
 * __channel parameter, or from the user's personal notices; answers the AdministrateResponse.
 */
public class AcDeleteJobNoticeAdapter extends AcJobAdapter
{
    protected Object invokeService( ) throws RemoteException
    {
        DeleteJobNotice delete = new DeleteJobNotice( );
        delete.setIdList( new ArrayOfString( new String[]{ jobId( ) } ) );
        // A null channel name deletes the notice from the user's personal notices instead of from
        // a channel.
        delete.setChannelName( channel( ) );
        TransactionOperation operation = new TransactionOperation( );
        operation.setDeleteJobNotice( delete );
        return administrate( operation );
    }
}
