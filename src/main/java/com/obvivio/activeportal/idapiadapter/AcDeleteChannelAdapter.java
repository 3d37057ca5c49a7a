/*
 * Builds one DeleteChannel step from every channelName value of the request and passes it through
 * AcUpdateUserAdapter.administrate. The result goes to the server's administrate operation, whose
 * response is returned.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteChannel;
import com.obvivio.schemas.TransactionOperation;

import java.rmi.RemoteException;

/**
 * Deletes the channels named by the request's channelName parameters.
 */
public class AcDeleteChannelAdapter extends IPortalBaseAdapter
{
    protected Object invokeService() throws RemoteException
    {
        DeleteChannel deleteChannel = new DeleteChannel();
        // All values of the repeated parameter go into one list, so several channels are deleted
        // in a single call.
        deleteChannel.setNameList( new ArrayOfString( m_requestHandler.getParameterValues( "channelName" ) ) );
        TransactionOperation step = new TransactionOperation();
        step.setDeleteChannel( deleteChannel );
        return proxy.getProxyPort().administrate( AcUpdateUserAdapter.administrate( step ) );
    }
}
