package com.obvivio.iv.service.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.ReportId;
import com.obvivio.schemas.ReportIdType;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateData;
import com.obvivio.schemas.UpdateDataAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the viewer's handlers: prepares, executes and finishes one operation, then executes the
 * handler it hands over to. The updates go into the response of the whole request.
 */
public abstract class AbstractViewingActionHandler implements IActionHandler
{
	protected IIVContext context;

	protected Operation operation;

	protected GetUpdatedObjects request;

	protected GetUpdatedObjectsResponse response;

	public AbstractViewingActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		this.context = context;
		this.operation = operation;
		this.request = request;
		this.response = response;
	}

	/** Whether the operation may run where the document lives; the local engine runs it here. */
	public boolean allowRemoteExecution( )
	{
		return true;
	}

	public void execute( ) throws IVExecutionException
	{
		// Order matters: prepare, execute, finish. The next handler runs only after this one has
		// finished, so its updates are appended after this one's.
		prepareExecution( );
		IActionHandler next = doExecute( );
		finishExecution( );
		if ( next != null )
		{
			next.execute( );
		}
	}

	/** Executes the operation of the request where its document lives. */
	public IActionHandler remoteExecute( GetUpdatedObjects request )
			throws IVExecutionException
	{
		prepareExecution( );
		// Unlike execute(), the next handler is returned, not run. The caller decides whether it
		// runs.
		IActionHandler next = doExecute( );
		finishRemoteExecution( );
		return next;
	}

	public void prepareExecution( ) throws IVExecutionException
	{
	}

	protected abstract IActionHandler doExecute( ) throws IVExecutionException;

	/** Tells the client which document the updates are about. */
	public void finishExecution( )
	{
		// Only the first handler in a chain to finish sets the document name. Later handlers keep
		// the name already set.
		if ( response.getReportDocument( ) == null )
		{
			response.setReportDocument( context.getReportDocumentName( ) );
		}
	}

	public void finishRemoteExecution( )
	{
		finishExecution( );
	}

	protected void appendUpdate( GetUpdatedObjectsResponse response, Update update )
	{
		// A null array is treated as empty. Each append copies everything into a new array,
		// keeping the earlier updates in order.
		Update[] updates = response.getUpdate( );
		List<Update> all = new ArrayList<Update>( updates == null
				? new ArrayList<Update>( ) : Arrays.asList( updates ) );
		all.add( update );
		response.setUpdate( all.toArray( new Update[all.size( )] ) );
	}

	protected Update createUpdateData( String target, UpdateDataAction action, Data data )
	{
		UpdateData updateData = new UpdateData( );
		updateData.setTarget( target );
		updateData.setAction( action );
		updateData.setData( data );
		Update update = new Update( );
		update.setUpdateData( updateData );
		return update;
	}

	/**
	 * The report items the engine rendered: it lists bookmark, type and instance id of each; the
	 * type is kept where the schema knows it.
	 */
	protected ReportId[] parseReportId( ArrayList activeIds )
	{
		List<ReportId> ids = new ArrayList<ReportId>( );
		// The list is read in triples. A trailing incomplete triple is ignored, so a list of 7
		// entries gives 2 ids.
		for ( int i = 0; activeIds != null && i + 2 < activeIds.size( ); i += 3 )
		{
			ReportId id = new ReportId( );
			id.setId( String.valueOf( activeIds.get( i ) ) );
			try
			{
				// An unknown type name throws IllegalArgumentException. The id is then sent
				// without a type.
				id.setType( ReportIdType.fromString( String.valueOf( activeIds.get( i + 1 ) ) ) );
			}
			catch ( IllegalArgumentException e )
			{
				// a type the schema has no name for: the id alone is sent
			}
			ids.add( id );
		}
		return ids.toArray( new ReportId[ids.size( )] );
	}
}
