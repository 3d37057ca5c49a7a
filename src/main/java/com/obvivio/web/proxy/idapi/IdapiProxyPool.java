package com.obvivio.web.proxy.idapi;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.rpc.ServiceException;

/**
 * Idle proxies kept per server URL. A caller takes one with getProxyObject and gives it back with
 * releaseProxyObject; a proxy comes back with no header values.
 */
public class IdapiProxyPool
{
    /** Idle proxies kept per server URL; more are dropped. */
    private static final int MAX_IDLE = 32;

    private static final IdapiProxyPool instance = new IdapiProxyPool( );

    private final Map<String, LinkedList<IdapiProxy>> idle = new HashMap<String, LinkedList<IdapiProxy>>( );

    public static IdapiProxyPool getInstance( )
    {
        return instance;
    }

    public Object getProxyObject( String serverURL ) throws MalformedURLException, ServiceException
    {
        // The lock covers only the lookup. A new proxy is built outside it, so slow creation does
        // not block other callers.
        synchronized ( idle )
        {
            LinkedList<IdapiProxy> proxies = idle.get( serverURL );
            if ( proxies != null && !proxies.isEmpty( ) )
                return proxies.removeFirst( );
        }
        return createProxy( serverURL );
    }

    public void releaseProxyObject( IdapiProxy proxy )
    {
        // Headers are cleared before pooling so the next caller starts with none. A proxy that is
        // then dropped is cleared as well.
        proxy.getActuateAPI( ).clearHeaders( );
        synchronized ( idle )
        {
            LinkedList<IdapiProxy> proxies = idle.get( proxy.getServerURL( ) );
            if ( proxies == null )
            {
                proxies = new LinkedList<IdapiProxy>( );
                idle.put( proxy.getServerURL( ), proxies );
            }
            // With 32 proxies already idle for a URL, the 33rd release is not kept.
            if ( proxies.size( ) < MAX_IDLE )
                proxies.addFirst( proxy );
        }
    }

    /**
     * Protected so that a subclass can make its proxies differently.
     */
    protected IdapiProxy createProxy( String serverURL ) throws MalformedURLException, ServiceException
    {
        return new IdapiProxy( serverURL );
    }
}
