/*
 * Cancels a report through the report service proxy, using the "id" and "connectionHandle"
 * parameters and the request locale. The status string the service returns is stored in the
 * "status" request attribute and then used directly as the forward name. requestCancelReport
 * returns an error item only for licence exceptions. The other service exceptions are printed and
 * the method returns null without setting a status. A missing "id" does not lead to the error
 * page: the message is flagged to stay on the current page and the action forwards to "Succeeded".
 */
package com.obvivio.activeportal.actions;

import com.obvivio.common.license.ActuLicenseException;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;
import com.obvivio.reportservice.ServerSoapFault;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * <p>
 * This file defines an Struts Action handler for Apache Struts Framework.
 * </p>
 */
public class AcCancelReportAction extends AcBaseAction
{
	/**
	 * Stores the cancel status in the "status" request attribute and returns null, also when a
	 * service exception is caught; a licence that refuses the report service returns its error.
	 */
	private static MessageItem requestCancelReport( HttpServletRequest request,
			AcRequestHandlerBean requestHandlerBean )
	{
		try
		{
			// now return the status to JSP page
			IActuReportService reportService = ReportServiceProxy
					.getService( requestHandlerBean );
			String status = reportService.cancelReport( requestHandlerBean
					.getParameter( "id" ), requestHandlerBean
					.getParameter( "connectionHandle" ), request.getLocale( ) );
			request.setAttribute( "status", status );
			return null;
		}
		catch ( ReportServiceException e )
		{
			e.printStackTrace( );
		}
		catch ( ActuReportServiceException e )
		{
			e.printStackTrace( );
		}
		catch ( ServerSoapFault e )
		{
			e.printStackTrace( );
		}
		catch ( ActuLicenseException e )
		{
			int code = e.getErrorCode( );
			request.setAttribute( "showerrorinpopup", "true" );
			// A zero error code maps to the "LICENSE_ERROR" key, and any other code becomes its
			// decimal string, so code 42 gives "42". "showerrorinpopup" asks for the error to be
			// shown in a popup.
			return Utility.createErrorObj( code == 0 ? "LICENSE_ERROR" : Integer.toString( code ),
					e.getLocalizedMessage( ), null );
		}

		// Reached only after one of the first three catches, and in that case the "status"
		// attribute has not been set.
		return null;
	}

	/**
	 * <p>
	 * This is the default method to handle the Apache Struts Action.
	 * </p>
	 */
	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response )
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean( );
		requestHandlerBean.setRequest( request );

		MessageItem errorMessageItem = null;

		String objId = requestHandlerBean.getParameterFromHttpRequest( "id",
				null );
		if ( objId == null )
		{
			errorMessageItem = new MessageItem( );
			errorMessageItem.setKey( "ERR_MSG_PARA_MISSING_OBJECTID" );
		}

		if ( errorMessageItem != null )
		{
			// The forward that resolveErrorForward returns is ignored. It is called for its effect
			// on the request, and the fixed "Succeeded" forward is used instead.
			errorMessageItem.setStayInThisPage( true );
			resolveErrorForward( request, errorMessageItem );

			requestHandlerBean.release( );
			return mapping.findForward( "Succeeded" );
		}
		else
		{
			String clsLogMessage = commonActionOperations( requestHandlerBean,
					response );

			if ( clsLogMessage != null )
			{
				requestHandlerBean.release( );
				return mapping.findForward( clsLogMessage );
			}
		}

		errorMessageItem = requestCancelReport( request, requestHandlerBean );
		if ( errorMessageItem != null )
		{
			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request, errorMessageItem ) );
		}
		{
			// The service's status string is the forward name, so the mapping needs a forward for
			// each status the service can return.
			String status = (String) request.getAttribute( "status" );

			requestHandlerBean.release( );
			return mapping.findForward( status );
		}
	}
}
