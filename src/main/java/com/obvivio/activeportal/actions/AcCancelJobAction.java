/*
 * Cancels a job named by the "jobid" request parameter and hands the outcome to the next page
 * through request attributes. The shared base checks run first, and then the cancel-job adapter
 * does the work using its parameters from the request handler bean. Each way out returns a named
 * forward. A missing job id, a failed base check or a null adapter result goes to an error or
 * named forward. Otherwise it forwards to "goto" when a redirect URL exists, or to "success". The
 * handler bean is released before every return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcCancelJobAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.CancelJobResponse;
import com.obvivio.schemas.CancelJobStatus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcCancelJobAction extends AcBaseAction {

	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response )
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean( );
		requestHandlerBean.setRequest( request );

		// check input parameters
		MessageItem messageItem = null;
		// Only a null value counts as missing here, so an empty "jobid" value passes this check.
		String jobId = requestHandlerBean.getParameterFromHttpRequest( "jobid",
				null );
		if ( jobId == null )
		{
			messageItem = new MessageItem( );
			messageItem.setKey( "ERR_MSG_PARA_MISSING_JOBID" );
		}

		if ( messageItem != null )
		{
			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request,
					messageItem ) );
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

		// cancel the job and put the result into the request scope
		AcCancelJobAdapter idapiAdapter = new AcCancelJobAdapter( );
		idapiAdapter.setParameterHandler( requestHandlerBean );
		
		// A null result means the cancel failed, and the reason is then read from the adapter's
		// getErrorObj.
		Object adapterObject = idapiAdapter.execute( );
		
		if(adapterObject == null)
		{
			messageItem = idapiAdapter.getErrorObj( );
		}
		else{
			// On success the adapter result is cast directly, which assumes it is a
			// CancelJobResponse.
			CancelJobResponse cancelJobResponse = (CancelJobResponse) adapterObject;
			CancelJobStatus status = cancelJobResponse.getStatus( );
			String statusStr = status.getValue( );
			request.setAttribute("cancelJobStatusString", statusStr);
			
			// "errorDescription" is set only when the status is "Succeeded", ignoring case, and a
			// null description becomes an empty string.
			if(  "Succeeded".equalsIgnoreCase(statusStr))
			{
				String errorDescription = cancelJobResponse.getErrorDescription( );
				if(errorDescription == null || errorDescription.length() == 0)
					errorDescription = "";
				
				request.setAttribute("errorDescription", errorDescription);
			}
			request.setAttribute( "jobOperation", "cancelJob" );
		}

		if (messageItem != null)
		{
			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request,
					messageItem ) );
		}else{
			// Only whether the redirect URL is null matters here. The URL itself is not used by
			// this method.
			String redirectUrl = getRedirectUrl(requestHandlerBean);
			if( redirectUrl != null )
			{
				requestHandlerBean.release( );
				return mapping.findForward( "goto" );
			}

			requestHandlerBean.release( );
			return mapping.findForward( "success" );
		}

	}

}
