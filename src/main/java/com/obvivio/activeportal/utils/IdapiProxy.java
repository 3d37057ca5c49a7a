package com.obvivio.activeportal.utils;

import java.net.MalformedURLException;

import javax.xml.rpc.ServiceException;

/**
 * The portal's proxy to a report server: the same port and headers as the admin client's proxy,
 * pooled apart from it by IdapiProxyPool.
 */
public class IdapiProxy extends com.obvivio.web.proxy.idapi.IdapiProxy
{
    /**
     * Each instance serves one report server URL; IdapiProxyPool builds them through createProxy.
     */
    public IdapiProxy( String serverURL ) throws MalformedURLException, ServiceException
    {
        super( serverURL );
    }
}
