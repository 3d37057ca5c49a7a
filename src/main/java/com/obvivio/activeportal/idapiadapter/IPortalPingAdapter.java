package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.Ping;

import java.rmi.RemoteException;

/**
 * Pings a part of the report server (destination), in a mode, with an action: echo a payload,
 * read or write a file, or connect to a server.
 */
public class IPortalPingAdapter extends IPortalBaseAdapter
{
    /**
     * One request object gathers every setter, and each call sends it as it stands, so a value set
     * for one ping stays for the next until it is set again.
     */
    private Ping request = new Ping( );

    public void setDestination( String destination )
    {
        request.setDestination( destination );
    }

    public void setMode( String mode )
    {
        request.setMode( mode );
    }

    public void setAction( String action )
    {
        request.setAction( action );
    }

    public void setFileName( String fileName )
    {
        request.setFileName( fileName );
    }

    /** A negative size sends none. */
    public void setNumBytes( int numBytes )
    {
        request.setNumBytes( numBytes < 0 ? null : Integer.valueOf( numBytes ) );
    }

    public void setPartitionName( String partitionName )
    {
        request.setPartitionName( partitionName );
    }

    public void setConnectionProperties( String connectionProperties )
    {
        request.setConnectionProperties( connectionProperties );
    }

    public void setServer( String server )
    {
        request.setServer( server );
    }

    public void setProcessId( String processId )
    {
        request.setProcessId( processId );
    }

    public void setPayload( String payload )
    {
        request.setPayload( payload );
    }

    /**
     * Sends the request as the setters left it; nothing here checks that the destination, mode or
     * action were set.
     */
    protected Object invokeService( ) throws RemoteException
    {
        return proxy.getProxyPort( ).ping( request );
    }
}
