/*
 * Creates a channel through an Administrate request whose single step is a CreateChannel. The
 * channel's name comes from the request's channelName parameter, and its description and large
 * image URL come from the matching parameters, each with a null default.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.Channel;
import com.obvivio.schemas.CreateChannel;
import com.obvivio.schemas.TransactionOperation;

import java.rmi.RemoteException;

/**
 * Creates the channel of the request's channelName and description parameters.
 */
public class AcCreateChannelAdapter extends IPortalBaseAdapter
{
    protected Object invokeService() throws RemoteException
    {
        CreateChannel createChannel = new CreateChannel();
        createChannel.setChannel( channel( m_requestHandler.getParameterFromHttpRequest( "channelName", null ) ) );
        TransactionOperation step = new TransactionOperation();
        step.setCreateChannel( createChannel );
        // The step is wrapped into a request by AcUpdateUserAdapter.administrate.
        return proxy.getProxyPort().administrate( AcUpdateUserAdapter.administrate( step ) );
    }

    /** A channel of that name with the request's description and image parameters. */
    Channel channel( String name )
    {
        Channel channel = new Channel();
        channel.setName( name );
        channel.setDescription( m_requestHandler.getParameterFromHttpRequest( "description", null ) );
        // An absent parameter gives null, so the field is left unset.
        channel.setLargeImageURL( m_requestHandler.getParameterFromHttpRequest( "largeImageURL", null ) );
        return channel;
    }
}
