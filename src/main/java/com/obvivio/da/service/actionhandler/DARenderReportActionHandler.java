/*
 * Renders the document last run for this viewing by running one of the viewer's handlers, then
 * hands over to nextAction. Without a reportlet bookmark the report is rendered. With one, the
 * report service must first resolve the bookmark to an instance id in the current document before
 * the reportlet is fetched.
 */
package com.obvivio.da.service.actionhandler;

import com.obvivio.da.actionhandler.IActionHandler;
import com.obvivio.da.context.IDAContext;
import com.obvivio.da.exception.DAExecutionException;
import com.obvivio.iv.service.actionhandler.IVGetReportletActionHandler;
import com.obvivio.iv.service.actionhandler.IVRenderReportActionHandler;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Renders the viewing's document: the reportlet of its bookmark (error 5 when the document has no
 * such bookmark), or else a page, the way the viewer does.
 */
public class DARenderReportActionHandler extends AbstractViewingActionHandler
{
	public DARenderReportActionHandler( IDAContext context, Operation operation,
			GetUpdatedObjectsResponse response, IActionHandler nextAction )
	{
		super( context, operation, response, nextAction );
	}

	protected IActionHandler doExecute( ) throws DAExecutionException
	{
		// The flag is cleared before rendering, so a rerun later in the same chain returns its
		// nextAction instead of chaining another render, unless the flag is set again.
		context.setNeedRender( false );
		String bookmark = context.getReportletBookmark( );
		if ( bookmark == null )
		{
			run( new IVRenderReportActionHandler( context, operation, null, response ) );
			return nextAction;
		}
		try
		{
			if ( context.getReportService( ).getIntanceIdByBookmark( context.getReportDocumentName( ),
					bookmark, context.getReportServiceInputOptions( ) ) == null )
			{
				throw new DAExecutionException( 5, new Object[]{ bookmark } );
			}
		}
		catch ( ReportServiceException e )
		{
			throw new DAExecutionException( e );
		}
		catch ( DAExecutionException e )
		{
			// Lets the error 5 raised above leave unchanged instead of reaching the wrapping
			// clause below.
			throw e;
		}
		catch ( com.obvivio.iv.exception.IVExecutionException e )
		{
			throw new DAExecutionException( e.getCause( ) != null ? e.getCause( ) : e );
		}
		run( new IVGetReportletActionHandler( context, operation, null, response ) );
		return nextAction;
	}
}
