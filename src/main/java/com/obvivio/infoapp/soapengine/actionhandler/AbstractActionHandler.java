package com.obvivio.infoapp.soapengine.actionhandler;

import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Update;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the info-app handlers: executes the operation, then the handler it hands over to; the
 * updates go into the response of the whole request.
 */
public abstract class AbstractActionHandler implements IActionHandler
{
	protected IContext context;

	protected Operation operation;

	protected GetUpdatedObjects request;

	protected GetUpdatedObjectsResponse response;

	public AbstractActionHandler( IContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		this.context = context;
		this.operation = operation;
		this.request = request;
		this.response = response;
	}

	/** Whether the operation may run where the app lives rather than only here. */
	public boolean allowRemoteExecution( )
	{
		return false;
	}

	public void execute( ) throws InfoAppException
	{
		// The handler returned by doExecute runs within this same call, after this one's work is
		// done. A chain ends at the first null.
		IActionHandler next = doExecute( );
		if ( next != null )
		{
			next.execute( );
		}
	}

	protected abstract IActionHandler doExecute( ) throws InfoAppException;

	protected void appendUpdate( GetUpdatedObjectsResponse response, Update update )
	{
		Update[] updates = response.getUpdate( );
		// getUpdate gives null while the response has no updates yet. Arrays.asList is copied into
		// an ArrayList because that list cannot grow.
		List<Update> all = new ArrayList<Update>( updates == null
				? new ArrayList<Update>( ) : Arrays.asList( updates ) );
		all.add( update );
		// The array is replaced as a whole, so earlier updates keep their order and the new one
		// goes last.
		response.setUpdate( all.toArray( new Update[all.size( )] ) );
	}
}
