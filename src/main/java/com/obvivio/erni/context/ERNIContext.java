package com.obvivio.erni.context;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportservice.SessionInfo;
import com.obvivio.reportservice.VolumeManager;

import javax.servlet.http.HttpServletRequest;

/**
 * The designer's context of a request from a user with a portal session; the connection handle
 * comes with the request (__connectionHandle) and is replaced by what the report server answers.
 */
public class ERNIContext implements IERNIContext
{
	private final HttpServletRequest request;

	private String connectionHandle;

	public ERNIContext( HttpServletRequest request )
	{
		this.request = request;
		// Starts as the handle the request carries, which may be null.
		this.connectionHandle = request.getParameter( "__connectionHandle" ); //$NON-NLS-1$
	}

	public HttpServletRequest getRequest( )
	{
		return request;
	}

	public SessionInfo getSessionInfo( )
	{
		AcRequestHandlerBean param = new AcRequestHandlerBean( );
		param.setRequest( request );
		// Builds a new session info on each call from the request's portal session.
		return new SessionInfo( new LoginHandler( ).getiPortalSession( param ) );
	}

	public IVolumeManager getVolumeManager( )
	{
		return VolumeManager.getInstance( );
	}

	public String getConnectionHandle( )
	{
		return connectionHandle;
	}

	public void setTransientDoc( String transientDoc, String connectionHandle )
	{
		// A null handle keeps the current one, so only an actual answer replaces it.
		if ( connectionHandle != null )
		{
			this.connectionHandle = connectionHandle;
		}
		if ( transientDoc != null )
		{
			// Stored in the HTTP session, which getSession creates if it is absent, so it outlives
			// this request. The handle lives only as long as this context.
			request.getSession( ).setAttribute( "erni.transientDoc", transientDoc ); //$NON-NLS-1$
		}
	}
}
