/*
 * Streams one image from the current report document straight to the HTTP servlet response. The
 * content type comes from the "__mimetype" parameter after passing through jsEncodeNonXSS, and the
 * image id comes from "__imageID". A report service error becomes an HTTP 404 carrying the service
 * message. An I/O error opening the stream is wrapped in IVExecutionException.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class IVRenderImageActionHandler extends AbstractViewingActionHandler {

	public IVRenderImageActionHandler(IIVContext context,
			Operation operation, GetUpdatedObjects request,
			GetUpdatedObjectsResponse response) {
		super(context, operation, request, response);
	}


	/**
	 * Returns false, so this handler is not run through remote execution.
	 */
	public boolean allowRemoteExecution() {
		return false;
	}
	
	protected IActionHandler doExecute( ) throws IVExecutionException
	{
		String mimeType = StaticFuncs.jsEncodeNonXSS(IVParameterAccessor.getParameter(context.getRequest(), "__mimetype"), "");	
		context.getResponse().setContentType ( mimeType );
		String imageID = IVParameterAccessor.getParameter(context.getRequest(), "__imageID");
		
		InputOptions options = context.getReportServiceInputOptions();
		
		try
		{
			ServletOutputStream ostream = context.getResponse().getOutputStream();
			try
			{
				context.getReportService().getImage(context.getReportDocumentName(), imageID, ostream, options );
			}
			catch (ReportServiceException ae)
			{
				// Once the image write fails, the client gets a 404 instead of an exception.
				context.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND, ae.getLocalizedMessage());
			}
		}
		catch (IOException ie)
		{
			throw new IVExecutionException(ie);
		}
		
		return null;
	}
}
