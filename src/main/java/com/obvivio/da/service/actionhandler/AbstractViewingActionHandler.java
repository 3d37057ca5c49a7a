package com.obvivio.da.service.actionhandler;

import com.obvivio.da.actionhandler.IActionHandler;
import com.obvivio.da.context.IDAContext;
import com.obvivio.da.exception.DAExecutionException;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

/**
 * Base of the analyzer's handlers: a viewer handler on an analyzer context that, once done, runs
 * the handler it returns, or else the one it was given to hand over to.
 */
public abstract class AbstractViewingActionHandler
		extends com.obvivio.iv.service.actionhandler.AbstractViewingActionHandler
		implements IActionHandler
{
	protected IDAContext context;

	protected IActionHandler nextAction;

	public AbstractViewingActionHandler( IDAContext context, Operation operation,
			GetUpdatedObjectsResponse response, IActionHandler nextAction )
	{
		super( context, operation, null, response );
		// Kept with its analyzer type so subclasses can use the context without a cast.
		this.context = context;
		this.nextAction = nextAction;
	}

	public void execute( ) throws DAExecutionException
	{
		prepareExecution( );
		// doExecute picks what runs next: a new handler, nextAction, or null to stop.
		IActionHandler next = doExecute( );
		// Runs before the next handler starts. If doExecute throws, both this and the rest of the
		// chain are skipped.
		finishExecution( );
		if ( next != null )
		{
			// The chain runs through nested calls, so each handler in it adds to the stack depth.
			next.execute( );
		}
	}

	public void prepareExecution( ) throws DAExecutionException
	{
	}

	protected abstract IActionHandler doExecute( ) throws DAExecutionException;

	/** Runs one of the viewer's handlers on this context, its errors as the analyzer's. */
	protected void run( com.obvivio.iv.soapengine.actionhandler.IActionHandler handler )
			throws DAExecutionException
	{
		try
		{
			handler.execute( );
		}
		catch ( DAExecutionException e )
		{
			// Analyzer errors pass through unchanged, so they are not wrapped a second time.
			throw e;
		}
		catch ( com.obvivio.iv.exception.IVExecutionException e )
		{
			// A viewer error becomes an analyzer error carrying its cause, or carrying the error
			// itself when it has no cause.
			throw new DAExecutionException( e.getCause( ) != null ? e.getCause( ) : e );
		}
	}
}
