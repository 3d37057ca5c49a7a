/*
 * Renders one page of the context's current document into a content update for the Document
 * target. A data update for the navigation bar follows, with the page number, the page count and
 * the completion state. The page comes from the "page" operand, or "1" when it is absent. The
 * instance ids the engine collects while rendering become the content's initialization ids, and no
 * handler follows.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Page;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateContent;
import com.obvivio.schemas.UpdateDataAction;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Renders a page of the document (operand "page", the first by default) as the viewer's content,
 * with the page navigation data.
 */
public class IVRenderReportActionHandler extends AbstractViewingActionHandler
{
	public IVRenderReportActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
	}

	protected IActionHandler doExecute( ) throws IVExecutionException
	{
		String document = context.getReportDocumentName( );
		String page = IVParameterAccessor.getSoapOperand( operation.getOprand( ), "page" ); //$NON-NLS-1$
		InputOptions options = context.getReportServiceInputOptions( );
		ArrayList activeIds = new ArrayList( );
		UpdateContent content = new UpdateContent( );
		long total;
		try
		{
			// The page count is taken before the page is rendered, so a failing count stops the
			// request before any HTML is produced.
			total = context.getReportService( ).getPageCount( document, options, new OutputOptions( ) );
			ByteArrayOutputStream html = context.getReportService( ).getPage( document,
					page == null ? "1" : page, options, activeIds ); //$NON-NLS-1$
			content.setContent( html.toString( "utf-8" ) ); //$NON-NLS-1$
		}
		catch ( ReportServiceException e )
		{
			throw new IVExecutionException( e );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new IVExecutionException( e );
		}
		content.setTarget( "Document" ); //$NON-NLS-1$
		content.setInitializationId( parseReportId( activeIds ) );
		Update update = new Update( );
		update.setUpdateContent( content );
		appendUpdate( response, update );

		Page p = new Page( );
		// Uses the same default "1" as the render call, so the number shown matches the page sent.
		p.setPageNumber( page == null ? "1" : page ); //$NON-NLS-1$
		p.setTotalPage( String.valueOf( total ) );
		// A context with no completion state reports the document as completed.
		p.setCompleted( context.getCompleted( ) == null ? Boolean.TRUE : context.getCompleted( ) );
		Data data = new Data( );
		data.setPage( p );
		appendUpdate( response, createUpdateData( IVResources.getString(
				"com.obvivio.iv.resource.id.Control", "navbar.jsId" ), //$NON-NLS-1$ //$NON-NLS-2$
				UpdateDataAction.None, data ) );
		response.setConnectionHandle( context.getConnectionHandle( ) );
		return null;
	}
}
