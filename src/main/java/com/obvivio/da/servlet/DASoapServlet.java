/*
 * Changes only how a handler is chosen for an operator. Any operator other than StartUp (compared
 * case-sensitively) is left to the viewer servlet. StartUp gets an analyzer start-up handler on a
 * new analyzer context over the same HTTP request and response, with no handler to hand over to.
 */
package com.obvivio.da.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.da.context.DAContext;
import com.obvivio.da.context.DAServerContext;
import com.obvivio.da.service.actionhandler.DAStartUpActionHandler;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.servlet.IVSoapServlet;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The data analyzer's SOAP entry, dispatched like the viewer's: StartUp starts an analyzer
 * viewing (which reruns or renders the document); the other operators are the viewer's.
 */
public class DASoapServlet extends IVSoapServlet
{
	private static final long serialVersionUID = 1L;

	protected IActionHandler createHandler( String operator, IVContext context, Operation op,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response ) throws ReportServiceException
	{
		if ( !"StartUp".equals( operator ) ) //$NON-NLS-1$
		{
			return super.createHandler( operator, context, op, request, response );
		}
		UserInfoBean user = IVParameterAccessor.getUserInfoBean( context.getRequest( ) );
		// A user bean that reports an enterprise repository selects the server context; no bean,
		// or one without an enterprise repository, selects the plain analyzer context.
		DAContext da = user != null && user.isEnterpriseRepository( )
				? new DAServerContext( context.getRequest( ), context.getResponse( ) )
				: new DAContext( context.getRequest( ), context.getResponse( ) );
		return new DAStartUpActionHandler( da, op, response, null );
	}
}
