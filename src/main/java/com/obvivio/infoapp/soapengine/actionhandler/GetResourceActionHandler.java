/*
 * Fetches one application resource through the report service and returns its bytes,
 * Base64-encoded, as a single update on the response. doExecute reads the resource path from the
 * first operand of the request's first operation and streams that resource, for the context's
 * report document, into an in-memory buffer. It then wraps the encoded bytes in an update and
 * appends it. A report-service failure becomes a 404 error on the context's response, while any
 * other exception is only logged.
 */
package com.obvivio.infoapp.soapengine.actionhandler;

import com.obvivio.common.encryption.Base64Encode;
import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateContent;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class GetResourceActionHandler extends AbstractActionHandler {
	public GetResourceActionHandler(IContext context, Operation operation, GetUpdatedObjects request,
			GetUpdatedObjectsResponse response)
			throws InfoAppException {
		super(context, operation, request, response);
	}
	
	@Override
	public boolean allowRemoteExecution() {
		return true;
	}
	
	@Override
	protected IActionHandler doExecute() throws InfoAppException {
		InputOptions inputOptions = context.getReportServiceInputOptions();
		OutputOptions outputOptions = new OutputOptions();
		try {
			com.obvivio.birt.IBirtViewerReportService reportService = context.getReportService();
			String resourcePath = getResourcePath();
			// The initial capacity of 1024 bytes is only a starting size; the buffer grows to hold
			// a resource of any length.
			ByteArrayOutputStream reportOut = new ByteArrayOutputStream(1024);
			try {
				String documentName = context.getReportDocumentName();
				reportService.getAppResource(documentName, resourcePath, inputOptions, outputOptions, reportOut);
				
				Update update = new Update();
				UpdateContent updateContent = new UpdateContent();
				updateContent.setContent(Base64Encode.encode(reportOut.toByteArray()));
				update.setUpdateContent(updateContent);
				
				this.appendUpdate(response, update);
			} catch(ReportServiceException e) {
				// 404: resource not found
				context.getResponse().sendError(404, e.getLocalizedMessage());
			}
			// This runs whether or not the resource was found, because it follows the inner catch.
			// It is skipped only when an earlier step, such as getting the service or the path,
			// throws.
			response.setConnectionHandle(context.getConnectionHandle());
		} catch (Exception e) {
			//In case of exception,
			//we do not set the response code
			//here, and simply log it.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage(), e);
		}
		// Always returns null
		return null;
	}
	
	private String getResourcePath() {
		// The request must have at least one operation with at least one operand. Otherwise the
		// array access throws, and doExecute's outer catch only logs it.
		return request.getOperation()[0].getOprand(0).getValue();
	}
}
