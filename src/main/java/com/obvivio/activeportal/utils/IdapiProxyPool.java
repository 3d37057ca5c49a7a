/*
 * Overrides createProxy to return this package's IdapiProxy for a server URL; getInstance hands
 * out one instance, made when the class is loaded.
 */
package com.obvivio.activeportal.utils;

import java.net.MalformedURLException;

import javax.xml.rpc.ServiceException;

/**
 * The portal's pool of report server proxies, per server URL.
 */
public class IdapiProxyPool extends com.obvivio.web.proxy.idapi.IdapiProxyPool
{
    private static final IdapiProxyPool instance = new IdapiProxyPool( );

    public static IdapiProxyPool getInstance( )
    {
        return instance;
    }

    protected IdapiProxy createProxy( String serverURL ) throws MalformedURLException, ServiceException
    {
        return new IdapiProxy( serverURL );
    }
}
