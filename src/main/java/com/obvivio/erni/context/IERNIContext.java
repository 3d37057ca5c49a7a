package com.obvivio.erni.context;

import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.reportservice.SessionInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * What the designer's operations need from a request: the request, the user's session and the
 * repository it works on, and the connection to the report server.
 */
public interface IERNIContext
{
	HttpServletRequest getRequest( );

	/**
	 * Built from the portal session of the request.
	 */
	SessionInfo getSessionInfo( );

	IVolumeManager getVolumeManager( );

	/**
	 * The handle the request came with, until an answer from the report server replaces it.
	 */
	String getConnectionHandle( );

	/** Keeps the transient document and connection handle the report server answered with. */
	void setTransientDoc( String transientDoc, String connectionHandle );
}
