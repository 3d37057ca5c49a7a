/*
 * Dispatches an operation by name to a public handle method of the concrete processor, found by
 * reflection once the operator is checked against the processor's own list. Exceptions thrown by
 * the handler come back unwrapped when they are InfoAppExceptions and wrapped otherwise.
 */
package com.obvivio.infoapp.soapengine.processor;

import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.infoapp.soapengine.actionhandler.IActionHandler;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

/**
 * Hands an operation to the handle&lt;Operator&gt; method of the processor, for the operators the
 * processor lists.
 */
public abstract class Processor implements IProcessor
{
	protected abstract String[] getOperatorList( );

	public void process( IContext context, Operation operation, GetUpdatedObjects request,
			GetUpdatedObjectsResponse response ) throws InfoAppException
	{
		String operator = operation.getOperator( );
		// An operator not in the list, including null, fails before any reflection.
		if ( !Arrays.asList( getOperatorList( ) ).contains( operator ) )
		{
			throw new InfoAppException( "Unknown operator: " + operator, null ); //$NON-NLS-1$
		}
		try
		{
			// Operator "GetScreen" calls handleGetScreen(IContext, Operation, GetUpdatedObjects,
			// GetUpdatedObjectsResponse). getMethod finds only public methods, so a listed
			// operator without such a method ends in the wrapped NoSuchMethodException below.
			getClass( ).getMethod( "handle" + operator, IContext.class, Operation.class, //$NON-NLS-1$
					GetUpdatedObjects.class, GetUpdatedObjectsResponse.class ).invoke( this,
					context, operation, request, response );
		}
		catch ( InvocationTargetException e )
		{
			if ( e.getCause( ) instanceof InfoAppException )
			{
				throw (InfoAppException) e.getCause( );
			}
			throw new InfoAppException( e.getCause( ).getLocalizedMessage( ), e.getCause( ) );
		}
		catch ( ReflectiveOperationException e )
		{
			throw new InfoAppException( e.getLocalizedMessage( ), e );
		}
	}

	protected void executeAction( IActionHandler handler, IContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response ) throws InfoAppException
	{
		handler.execute( );
	}
}
