package com.obvivio.da.service.actionhandler;

import com.obvivio.da.actionhandler.IActionHandler;
import com.obvivio.da.context.IDAContext;
import com.obvivio.da.exception.DAExecutionException;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

/**
 * Runs the dashboard's design like a report's; the gadget asked for, if any, is then shown as the
 * reportlet its id bookmarks.
 */
public class DAReRunDashboardActionHandler extends DAReRunReportActionHandler
{
	public DAReRunDashboardActionHandler( IDAContext context, Operation operation,
			GetUpdatedObjectsResponse response, IActionHandler nextAction )
	{
		super( context, operation, response, nextAction );
	}

	protected IActionHandler doExecute( ) throws DAExecutionException
	{
		// A bookmark that is already set takes precedence. Otherwise the gadget id serves as the
		// bookmark, so rendering shows only that gadget.
		if ( context.getReportletBookmark( ) == null && context.getGadgetId( ) != null )
		{
			context.setReportletBookmark( context.getGadgetId( ) );
		}
		return super.doExecute( );
	}
}
