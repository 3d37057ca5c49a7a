/*
 * Deletes a channel. After the shared base checks, the delete-channel adapter takes its inputs
 * from the request handler bean and runs the administrate request. A null response counts as
 * failure and forwards through resolveErrorForward with the adapter's error. On success
 * "channelOperation" is set to "delete", and the action forwards to "goto" when a redirect URL
 * exists or to "success" otherwise. The bean is released before every return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcDeleteChannelAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * This file defines an Struts Action handler for Apache Struts Framework.
 * </p>
 */
public class AcDeleteChannelAction extends AcBaseAction
{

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

		{
			String clsLogMessage = commonActionOperations( requestHandlerBean,
					response );

			if ( clsLogMessage != null )
			{
				requestHandlerBean.release( );
				return mapping.findForward( clsLogMessage );
			}
		}

		AdministrateResponse idapiResponse;
		AcDeleteChannelAdapter idapiAdapter = new AcDeleteChannelAdapter( );

		idapiAdapter.setParameterHandler( requestHandlerBean );

		// A null result is the adapter's failure signal, and the reason is then taken from
		// getErrorObj.
		idapiResponse = ( AdministrateResponse ) idapiAdapter.execute( );

		if ( idapiResponse == null )
		{
			MessageItem messageItem = idapiAdapter.getErrorObj( );

			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request,
					messageItem ) );
		}else{
			request.setAttribute( "channelOperation", "delete" );
			// The redirect URL is read through the handler bean, so it is read before the release
			// on the next line.
			String gotoUrl = getRedirectUrl(requestHandlerBean);
			requestHandlerBean.release( );
			if( gotoUrl != null ){
				return mapping.findForward( "goto" );
			}else{
				return mapping.findForward( "success" );
			}			
		}
	}
}
