package com.obvivio.web.proxy.provision;

import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.provisioning.ProvisioningPmdSoapPort;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.client.Service;

/**
 * Axis service of the server's provisioning port. The AuthId and RequestID set here are sent with
 * every later call of the ports it made.
 */
public class ProvisioningAPILocatorEx extends Service
{
    /**
     * One map serves every port of this service, so AuthId set after the port is made still
     * reaches it.
     */
    private final Map<String, String> headers = Collections.synchronizedMap( new LinkedHashMap<String, String>( ) );

    /**
     * Ports made here read this service's headers at each call.
     */
    public ProvisioningPmdSoapPort getProvisioningPmdSoapPort( URL portAddress )
    {
        return ActuateSoapBindingStub.createPort( ProvisioningPmdSoapPort.class, this, portAddress, headers );
    }

    public void setAuthId( String authId )
    {
        ActuateSoapBindingStub.setHeader( headers, "AuthId", authId );
    }

    public void setRequestID( String requestID )
    {
        ActuateSoapBindingStub.setHeader( headers, "RequestID", requestID );
    }
}
