/*
 * Asks the server for volume properties using the result definition it holds, and keeps the
 * response. Its getters read the response's fields and fall back to an empty VolumeProperties when
 * no response or no properties came back, so they answer null rather than throwing.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetVolumeProperties;
import com.obvivio.schemas.GetVolumePropertiesResponse;
import com.obvivio.schemas.VolumeProperties;

import java.rmi.RemoteException;

/**
 * Reads the properties of the volume (by default the "VolumeProperties" result): the server's
 * version, the security integration option (0 when unknown) and the resource folder.
 */
public class AcGetVolumePropertiesAdapter extends IPortalBaseAdapter
{
    private String[] resultDef = { "VolumeProperties" };
    private GetVolumePropertiesResponse response;

    public void setResultDef( String[] resultDef )
    {
        this.resultDef = resultDef;
    }

    public void setIgnoreConnectionHandle( boolean ignoreConnectionHandle )
    {
        this.ignoreConnectionHandle = ignoreConnectionHandle;
    }

    protected Object invokeService( ) throws RemoteException
    {
        GetVolumeProperties request = new GetVolumeProperties( );
        request.setResultDef( new ArrayOfString( resultDef ) );
        // Cleared first so that, if the call throws, the getters read empty properties instead of
        // an earlier call's response.
        response = null;
        response = proxy.getProxyPort( ).getVolumeProperties( request );
        return response;
    }

    private VolumeProperties properties( )
    {
        // Builds a fresh empty object on each call, so nothing set on it is kept.
        return response == null || response.getVolumeProperties( ) == null ? new VolumeProperties( )
                : response.getVolumeProperties( );
    }

    public String getActuateVersion( )
    {
        return properties( ).getServerVersion( );
    }

    public String getActuateBuildNumber( )
    {
        return properties( ).getServerBuildNumber( );
    }

    public int getSecurityIntegrationOption( )
    {
        Integer option = properties( ).getSecurityIntegrationOption( );
        // A missing option reads as 0, so callers always get a plain int.
        return option == null ? 0 : option.intValue( );
    }

    public String getResourceFolder( )
    {
        return properties( ).getResourceFolder( );
    }
}
