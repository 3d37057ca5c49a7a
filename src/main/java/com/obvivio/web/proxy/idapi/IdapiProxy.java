/*
 * Pairs one server URL with a port made once, at construction, by the proxy's own locator, so
 * header values set through getActuateAPI() go with every call of getProxyPort(); IdapiProxyPool
 * files the proxy back under getServerURL().
 */
package com.obvivio.web.proxy.idapi;

import com.obvivio.schemas.ActuateSoapPort;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * A port to one report server together with the service that holds its SOAP headers.
 */
public class IdapiProxy
{
    private final String serverURL;
    private final ActuateAPILocatorEx actuateAPI = new ActuateAPILocatorEx( );
    private final ActuateSoapPort proxyPort;

    public IdapiProxy( String serverURL ) throws MalformedURLException, ServiceException
    {
        this.serverURL = serverURL;
        // A malformed server URL throws here, so no half-built proxy is ever returned.
        proxyPort = actuateAPI.getActuateSoapPort( new URL( serverURL ) );
    }

    public String getServerURL( )
    {
        return serverURL;
    }

    public ActuateAPILocatorEx getActuateAPI( )
    {
        return actuateAPI;
    }

    public ActuateSoapPort getProxyPort( )
    {
        return proxyPort;
    }
}
