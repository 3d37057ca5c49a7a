package com.obvivio.activeportal.idapiadapter;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;

/**
 * Base of the report server adapters: the request they serve, the volume and connection handle
 * they send, and the error object of their last call (null after a call that succeeded).
 */
public abstract class AcBaseAdapter
{
    protected MessageItem m_errorObj = null;
    protected HttpServletRequest m_httpRequest = null;
    protected String m_connectionHandle = null;
    /** When set, no connection handle is sent. */
    protected boolean ignoreConnectionHandle = false;
    protected String volume = null;
    protected boolean isRepositoryService = false;

    public MessageItem getErrorObj( )
    {
        return m_errorObj;
    }

    /**
     * Takes the HTTP request, and the volume unless one was set, from the handler.
     */
    public void setParameterHandler( AcRequestHandlerBean requestHandler )
    {
        m_httpRequest = requestHandler.getRequest( );
        if ( volume == null )
            volume = requestHandler.getGenericParameter( "volume", null );
    }

    public void setHttpRequest( HttpServletRequest httpRequest )
    {
        m_httpRequest = httpRequest;
    }

    public void setVolume( String volume )
    {
        this.volume = volume;
    }

    public String getVolume( )
    {
        return volume;
    }

    public void setConnectionHandle( String connectionHandle )
    {
        m_connectionHandle = connectionHandle;
    }

    /**
     * The handle set on the adapter, else the request's connectionHandle parameter.
     */
    public String getConnectionHandle( )
    {
        // A blank handle counts as unset. A set one is returned trimmed; the request parameter is
        // returned as it comes, and null when there is no request.
        if ( m_connectionHandle != null && m_connectionHandle.trim( ).length( ) != 0 )
            return m_connectionHandle.trim( );
        return m_httpRequest == null ? null : m_httpRequest.getParameter( "connectionHandle" );
    }

    /** Marks a call on the volume's repository (files and folders) rather than on a report. */
    public void setIsRepositoryService( boolean isRepositoryService )
    {
        this.isRepositoryService = isRepositoryService;
    }

    public boolean isRepositoryService( )
    {
        return isRepositoryService;
    }

    /**
     * The server's SOAP fault as the error object: its error code as key, its fault string as
     * message.
     */
    protected void generateErrorObject( AxisFault fault )
    {
        // Replaces any error object of an earlier call.
        m_errorObj = new MessageItem( fault );
    }

    /**
     * An error met in the portal itself: the given key, with the message, or the exception when
     * there is no message.
     */
    protected void generateCommonErrorObj( Exception e, String key, String message )
    {
        // The key is always set. The message falls back to e.toString(), so e must not be null
        // when message is.
        m_errorObj = new MessageItem( key );
        m_errorObj.setMessage( message != null ? message : e.toString( ) );
    }
}
