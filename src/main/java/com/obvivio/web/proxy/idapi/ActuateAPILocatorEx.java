package com.obvivio.web.proxy.idapi;

import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.ActuateSoapPort;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.client.Service;

/**
 * Axis service of the report server. Header values set here are sent with every later call of the
 * ports it made, until they are changed or cleared.
 */
public class ActuateAPILocatorEx extends Service implements ActuateAPIEx
{
    /**
     * The map is synchronized because setters and port calls may run on different threads.
     * LinkedHashMap keeps headers in the order they were first set.
     */
    private final Map<String, String> headers = Collections.synchronizedMap( new LinkedHashMap<String, String>( ) );

    public ActuateSoapPort getActuateSoapPort( URL portAddress )
    {
        // Every port gets this same map, so a header set or cleared later reaches ports that
        // already exist.
        return ActuateSoapBindingStub.createPort( ActuateSoapPort.class, this, portAddress, headers );
    }

    public void setAuthId( String authId )
    {
        ActuateSoapBindingStub.setHeader( headers, "AuthId", authId );
    }

    public void setTargetVolume( String targetVolume )
    {
        ActuateSoapBindingStub.setHeader( headers, "TargetVolume", targetVolume );
    }

    public void setConnectionHandle( String connectionHandle )
    {
        ActuateSoapBindingStub.setHeader( headers, "ConnectionHandle", connectionHandle );
    }

    public void setLocale( String locale )
    {
        ActuateSoapBindingStub.setHeader( headers, "Locale", locale );
    }

    public void setRequestID( String requestID )
    {
        ActuateSoapBindingStub.setHeader( headers, "RequestID", requestID );
    }

    public void setFileType( String fileType )
    {
        ActuateSoapBindingStub.setHeader( headers, "FileType", fileType );
    }

    /** Forgets every header value, so a reused port carries nothing of its last caller. */
    public void clearHeaders( )
    {
        // clear empties the same map in place, so existing ports then send no headers.
        headers.clear( );
    }
}
