package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UpdateChannel;

import java.rmi.RemoteException;

/**
 * Updates the channel of the request's channelName parameter: its name becomes newChannelName
 * when given, its description and image those of the request.
 */
public class AcUpdateChannelAdapter extends AcCreateChannelAdapter
{
    protected Object invokeService() throws RemoteException
    {
        UpdateChannel updateChannel = new UpdateChannel();
        // The current name picks the channel; the new name goes into the attributes and may be
        // null.
        updateChannel.setName( m_requestHandler.getParameterFromHttpRequest( "channelName", null ) );
        updateChannel.setAttributes( channel( m_requestHandler.getParameterFromHttpRequest( "newChannelName", null ) ) );
        TransactionOperation step = new TransactionOperation();
        step.setUpdateChannel( updateChannel );
        // The update runs as the only step of one Administrate transaction.
        return proxy.getProxyPort().administrate( AcUpdateUserAdapter.administrate( step ) );
    }
}
