/*
 * Builds the reply to a GetScreen operation from the context's app, design and screen names. It
 * first renders the screen through the info-app service, which also reports the data sets the
 * screen uses. It then extracts each of those as JSON with the same input options and wraps
 * everything in one JSON update appended to the response. Last, it sets the response's connection
 * handle.
 */
package com.obvivio.infoapp.soapengine.actionhandler;

import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.infoapp.service.InfoAppService;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateData;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.service.api.IInfoAppService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Serves a GetScreen operation: the screen of the app's design rendered as HTML with the data of
 * its data views, as one JSON update {"app", "design", "screen", "html", "dataViews": [...]}.
 */
public class GetScreenActionHandler extends AbstractActionHandler
{
	public GetScreenActionHandler( IContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
	}

	protected IActionHandler doExecute( ) throws InfoAppException
	{
		IInfoAppService service = context.getInfoAppService( );
		// The same options go to rendering and to every extraction, so any extract start, count or
		// columns apply to each data view alike.
		InputOptions options = context.getReportServiceInputOptions( );
		String design = context.getScreenDesignName( );
		try
		{
			ByteArrayOutputStream html = new ByteArrayOutputStream( );
			OutputOptions rendered = new OutputOptions( );
			service.renderScreen( design, context.getScreenName( ), options, rendered, html );
			JSONArray dataViews = new JSONArray( );
			// The data view names exist only after renderScreen has filled this option, so
			// rendering must come first; the cast expects a Collection there.
			for ( Object name : (Collection) rendered.getOption( InfoAppService.OUTPUT_OPTION_DATA_VIEWS ) )
			{
				ByteArrayOutputStream data = new ByteArrayOutputStream( );
				service.extractDataView( design, (String) name, options, new OutputOptions( ), data );
				// The extracted bytes are parsed back so each view nests as a JSON object rather
				// than as a string.
				dataViews.add( JSONObject.fromObject( data.toString( "UTF-8" ) ) ); //$NON-NLS-1$
			}
			JSONObject screen = new JSONObject( );
			screen.put( "app", context.getReportDocumentName( ) ); //$NON-NLS-1$
			screen.put( "design", design ); //$NON-NLS-1$
			screen.put( "screen", context.getScreenName( ) ); //$NON-NLS-1$
			screen.put( "html", html.toString( "UTF-8" ) ); //$NON-NLS-1$ //$NON-NLS-2$
			screen.put( "dataViews", dataViews ); //$NON-NLS-1$
			Data json = new Data( );
			json.setJson( screen.toString( ) );
			UpdateData updateData = new UpdateData( );
			updateData.setData( json );
			Update update = new Update( );
			update.setUpdateData( updateData );
			// Adds to any updates already in the response instead of replacing them.
			appendUpdate( response, update );
		}
		catch ( ReportServiceException e )
		{
			throw new InfoAppException( e.getLocalizedMessage( ), e );
		}
		catch ( UnsupportedEncodingException e )
		{
			throw new InfoAppException( e.getLocalizedMessage( ), e );
		}
		// Reached only when everything above succeeded. Returning null hands over to no further
		// handler.
		response.setConnectionHandle( context.getConnectionHandle( ) );
		return null;
	}
}
