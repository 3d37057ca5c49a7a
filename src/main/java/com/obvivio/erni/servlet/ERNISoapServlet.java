/*
 * Whatever the operator, the handler is a lambda that binds the request's HTTP session and locale
 * to the current thread. It then passes the operation, with a new designer context over the
 * request, to one processor shared by all requests, and unbinds the thread afterwards. A
 * RemoteException from the processor is rethrown as the viewer's execution error.
 */
package com.obvivio.erni.servlet;

import com.obvivio.erni.context.ERNIContext;
import com.obvivio.erni.context.ERNISessionInfo;
import com.obvivio.erni.soapengine.processor.DesignComponentProcessor;
import com.obvivio.erni.soapengine.processor.IERNIComponentProcessor;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.servlet.IVSoapServlet;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.rmi.RemoteException;

/**
 * The designer's SOAP entry, dispatched like the viewer's: every operation goes to the designer's
 * component processor, with the user's session and locale bound to the thread meanwhile.
 */
public class ERNISoapServlet extends IVSoapServlet
{
	private static final long serialVersionUID = 1L;

	private static final IERNIComponentProcessor processor = new DesignComponentProcessor( );

	protected IActionHandler createHandler( String operator, final IVContext context, final Operation op,
			GetUpdatedObjects request, final GetUpdatedObjectsResponse response )
	{
		return ( ) -> {
			ERNISessionInfo.set( context.getRequest( ).getSession( ), context.getLocale( ) );
			try
			{
				processor.process( new ERNIContext( context.getRequest( ) ), op, response );
			}
			catch ( RemoteException e )
			{
				throw new IVExecutionException( e );
			}
			finally
			{
				// Unbinding in finally means even a failed operation leaves no session or locale
				// on a pooled thread for the next request it serves.
				ERNISessionInfo.set( null, null );
			}
		};
	}
}
