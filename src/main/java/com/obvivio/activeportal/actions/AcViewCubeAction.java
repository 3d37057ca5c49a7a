/*
 * Struts action that opens the cube viewer. It rejects a request that names no cube, runs the
 * shared base-class checks, then has AcHTMLCubeGenerator produce the cube view and forwards to
 * "success" or to the error page built from the generator's message.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AcViewCubeAction extends AcBaseAction
{
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean();
		requestHandlerBean.setRequest(httpRequest);
		
		MessageItem errorMsg = null;

		String name1 = requestHandlerBean.getParameterFromHttpRequest("name", null);
		// Either a name or an id is enough; the error is set only when both are missing or empty.
		if (name1 == null || name1.length() <= 0)
		{
			String id = requestHandlerBean.getParameterFromHttpRequest("id", null);
			if (id == null || id.length() <= 0)
			{
				errorMsg = new MessageItem();
				errorMsg.setKey("ERROR_CUBEVIEWER_UNSPECIFIED_CUBENAME");
			}
		}
		
		if (errorMsg != null) // Failed parameter validation
		{
			return actionMapping.findForward(resolveErrorForward(httpRequest,errorMsg));
		}

		// Parameter validation runs before the base-class checks, so a request with no cube goes
		// straight to the error page.
		String sForward;
		if ((sForward = commonActionOperations(requestHandlerBean,httpResponse)) != null)
		{
			return actionMapping.findForward(sForward);
		}
		
		AcHTMLCubeGenerator viewCube = new AcHTMLCubeGenerator(actionMapping,requestHandlerBean);
		
		if((errorMsg = viewCube.generateHTMLCube())!=null )
		{
			// When the generator's error item has no text yet, it is filled from the message
			// resources using the item's own key and locale.
			if(errorMsg.getMessage()==null)
			{
				MessageResources resources = this.getResources(httpRequest);
				errorMsg.setMessage(resources.getMessage(errorMsg.getLocale(),errorMsg.getKey()));
			}
			return actionMapping.findForward(resolveErrorForward(httpRequest,errorMsg));
		}
		else 
		{
			return actionMapping.findForward("success");
		}
	}
}
