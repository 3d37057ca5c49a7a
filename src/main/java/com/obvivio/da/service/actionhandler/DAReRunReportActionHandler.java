/*
 * Runs the viewing's design through the report service. The document name the service returns
 * becomes the current one, in the context and in the response, before the next handler is chosen.
 * Errors from the service or the viewer leave as DAExecutionException; a viewer error is wrapped
 * by its cause when it has one.
 */
package com.obvivio.da.service.actionhandler;

import com.obvivio.da.actionhandler.IActionHandler;
import com.obvivio.da.context.IDAContext;
import com.obvivio.da.exception.DAExecutionException;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.util.HashMap;

import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Runs the design into the viewing's document, then renders it when the viewing asks for that.
 */
public class DAReRunReportActionHandler extends AbstractViewingActionHandler
{
	public DAReRunReportActionHandler( IDAContext context, Operation operation,
			GetUpdatedObjectsResponse response, IActionHandler nextAction )
	{
		super( context, operation, response, nextAction );
	}

	protected IActionHandler doExecute( ) throws DAExecutionException
	{
		try
		{
			String document = context.getReportService( ).runReport( context.getReportViewerDesignHandle( ),
					context.getReportDocumentName( ), context.getReportServiceInputOptions( ),
					new HashMap( ), new OutputOptions( ) );
			context.setReportDocumentName( document );
			response.setTransientDocument( document );
		}
		catch ( ReportServiceException e )
		{
			throw new DAExecutionException( e );
		}
		catch ( com.obvivio.iv.exception.IVExecutionException e )
		{
			throw new DAExecutionException( e.getCause( ) != null ? e.getCause( ) : e );
		}
		// A render handler built with the same nextAction renders first and then hands over to it.
		// Without the render flag, nextAction is returned as is, and a null one ends the chain in
		// execute.
		return context.isNeedRender( ) ? new DARenderReportActionHandler( context, operation, response, nextAction )
				: nextAction;
	}
}
