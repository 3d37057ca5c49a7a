/*
 * Struts action that updates a channel from the request's parameters. After the shared base-class
 * checks, the update adapter reads its input through the request handler; a null response sends
 * the user to the error forward built from the adapter's message, while success sets the
 * "channelOperation" request attribute to "update" and forwards to "success". The request handler
 * is released before each return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcUpdateChannelAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcUpdateChannelAction extends AcBaseAction
{
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse)
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean();
		requestHandlerBean.setRequest(httpRequest);

		String sForward;
		// A non-null result is a forward name from the base-class checks, which ends the request
		// before any update is attempted.
		if ((sForward = commonActionOperations(requestHandlerBean, httpResponse)) != null)
		{
			requestHandlerBean.release();
			return actionMapping.findForward(sForward);
		}

		// Handle request
		AcUpdateChannelAdapter channelAdapter = new AcUpdateChannelAdapter();
		channelAdapter.setParameterHandler(requestHandlerBean);

		AdministrateResponse response;
		
		if ((response = (AdministrateResponse)channelAdapter.execute()) == null)
		{
			MessageItem errMsg = channelAdapter.getErrorObj();
			requestHandlerBean.release();
			return actionMapping.findForward(resolveErrorForward(httpRequest, errMsg));
		}

		httpRequest.setAttribute("channelOperation","update");
		requestHandlerBean.release();
		return actionMapping.findForward("success");
	}

}
