/*
 * Runs the open design into a new document, then hands over to the render handler, which shows its
 * page within the same request. Each operand whose name matches a scalar parameter of the design
 * is converted to that parameter's data type in the context's locale. Operands that name no
 * parameter, or a non-scalar one, are skipped. The new document name is stored in the context,
 * where the render step reads it, and is also sent as the response's transient document.
 */
package com.obvivio.iv.service.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Oprand;

import com.ibm.icu.util.ULocale;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.util.ParameterValidationUtil;
import org.eclipse.birt.report.model.api.metadata.ValidationValueException;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Runs the design into a transient document, with the values (in the user's locale) that the
 * operation's operands give the design's parameters, then hands over to rendering it.
 */
public class IVRunReportActionHandler extends AbstractViewingActionHandler
{
	public IVRunReportActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
	}

	protected IActionHandler doExecute( ) throws IVExecutionException
	{
		Map<String, Object> parameters = new HashMap<String, Object>( );
		ReportDesignHandle design = context.getReportDesignHandle( );
		if ( design == null )
		{
			throw new IVExecutionException( new ReportServiceException(
					"The report " + context.getReportDesignName( ) + " cannot be opened." ) ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for ( Oprand oprand : operation.getOprand( ) == null ? new Oprand[0] : operation.getOprand( ) )
		{
			ParameterHandle parameter = design.findParameter( oprand.getName( ) );
			try
			{
				if ( parameter instanceof ScalarParameterHandle )
				{
					// A value that cannot be converted to the parameter's type stops the whole
					// operation before the report is run.
					parameters.put( parameter.getName( ), ParameterValidationUtil.validate(
							( (ScalarParameterHandle) parameter ).getDataType( ), null,
							oprand.getValue( ), ULocale.forLocale( context.getLocale( ) ) ) );
				}
			}
			catch ( ValidationValueException e )
			{
				throw new IVExecutionException( e );
			}
		}
		try
		{
			// The run uses the context's viewer design handle, not the handle the parameters were
			// looked up in.
			String document = context.getReportService( ).runReport(
					context.getReportViewerDesignHandle( ), null,
					context.getReportServiceInputOptions( ), parameters,
					new OutputOptions( ) );
			context.setReportDocumentName( document );
			response.setTransientDocument( document );
		}
		catch ( ReportServiceException e )
		{
			throw new IVExecutionException( e );
		}
		// Returning the render handler makes execute() run it once this handler's finishing step
		// is done.
		return new IVRenderReportActionHandler( context, operation, request, response );
	}
}
