/*
 * Creates a channel. After the shared base checks, the create-channel adapter takes its inputs
 * from the request handler bean and runs the administrate request. A null response counts as
 * failure and forwards through resolveErrorForward with the adapter's error. On success
 * "channelOperation" is set to "create", and the action forwards to "goto" when a redirect URL is
 * present or to "success" otherwise. The bean is released before every return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcCreateChannelAdapter;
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
public class AcCreateChannelAction extends AcBaseAction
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
		AcCreateChannelAdapter idapiAdapter = new AcCreateChannelAdapter( );

		idapiAdapter.setParameterHandler( requestHandlerBean );

		// The adapter returns null on failure, and only then is its error object consulted.
		idapiResponse = ( AdministrateResponse ) idapiAdapter.execute( );

		if ( idapiResponse == null )
		{
			MessageItem messageItem = idapiAdapter.getErrorObj( );

			requestHandlerBean.release( );
			return mapping.findForward( resolveErrorForward( request,
					messageItem ) );
		}else{
			request.setAttribute( "channelOperation", "create" );
			ActionForward forward = null;			
			// The redirect URL is read through the handler bean, so this happens before the bean
			// is released.
			String gotoUrl = getRedirectUrl(requestHandlerBean);
			requestHandlerBean.release( );
			if( gotoUrl != null ){
				forward = mapping.findForward( "goto" );
			}else{
				forward = mapping.findForward( "success" );
			}
			return forward;
		}
	}

}
