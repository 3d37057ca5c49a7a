package com.obvivio.iv.dataservice.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.service.actionhandler.AbstractViewingActionHandler;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import net.sf.json.JSONException;

/**
 * Base of the handlers that serve the data of a document (export, selector lists) rather than
 * its pages.
 */
public abstract class AbstractDataServiceActionHandler extends AbstractViewingActionHandler
{
	/** The dashboard gadget the data is for, null outside dashboards. */
	protected String _gadgetId;

	public AbstractDataServiceActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
		_gadgetId = context.getGadgetId( );
	}

	protected IVExecutionException createExecutionException( JSONException e )
	{
		return new IVExecutionException( e );
	}

	/** The name of a report path without its folder, version and extension: /a/b.rptdesign;2 gives b. */
	protected String parseReportName( String path )
	{
		if ( path == null )
		{
			return null;
		}
		String name = path.substring( Math.max( path.lastIndexOf( '/' ), path.lastIndexOf( '\\' ) ) + 1 );
		if ( name.indexOf( ';' ) >= 0 )
		{
			name = name.substring( 0, name.indexOf( ';' ) );
		}
		return name.lastIndexOf( '.' ) > 0 ? name.substring( 0, name.lastIndexOf( '.' ) ) : name;
	}
}
