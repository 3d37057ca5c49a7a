package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ODBOTunnel;

import java.rmi.RemoteException;

/**
 * Opens a connection to the server's multidimensional data (cube) tunnel, or closes the one of the
 * connection handle; answers the ODBOTunnelResponse with the handle.
 */
public class AcODBOTunnelAdapter extends AcJobAdapter
{
    private final boolean openConnection;

    public AcODBOTunnelAdapter( boolean openConnection )
    {
        this.openConnection = openConnection;
    }

    protected Object invokeService( ) throws RemoteException
    {
        ODBOTunnel request = new ODBOTunnel( );
        request.setOpenConnection( Boolean.valueOf( openConnection ) );
        // Opening sends no handle; closing sends the current connection handle to name the tunnel
        // to end.
        if ( !openConnection )
            request.setConnectionHandle( getConnectionHandle( ) );
        // port() refuses this for a local repository session.
        return port( ).ODBOTunnel( request );
    }
}
