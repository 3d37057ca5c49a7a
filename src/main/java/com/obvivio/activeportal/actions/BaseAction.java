package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.forms.BaseActionForm;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * CLASSNAME: BaseAction.java<br>
 * <p>
 * PACKAGE: com.obvivio.activeportal.actions<br>
 * </p>
 * DESCRIPTION:<br>
 * <p>
 * Base class for actions that split their work into validation and processing.
 * The common action operations, request bean creation and release are handled here.
 * </p>
**/

public abstract class BaseAction extends AcBaseAction
{
	public ActionForward execute(
		ActionMapping			mapping,
		ActionForm				form,
		HttpServletRequest		request,
		HttpServletResponse		response
	) {
		AcRequestHandlerBean requestBean=new AcRequestHandlerBean();
		requestBean.setRequest(request);
		String retParam=commonActionOperations(requestBean,response);

		if (retParam!=null) {
			requestBean.release();
			return mapping.findForward(retParam);
		}

		// convert Unicode string to UTF8 string
		if (form!=null) {
			BaseActionForm baseForm=(BaseActionForm)form;
			baseForm.fixUTF8();
		}

		ActionResponse actionResponse=null;
		// processAction runs only when validation passes; a null error from it still depends on a
		// non-null response.
		MessageItem errorMessage=validate(requestBean,mapping,form,request,response);
		if (errorMessage==null) {
			// process the action
			actionResponse=processAction(requestBean,mapping,form,request,response);
			errorMessage=actionResponse.getError();
		}

		if (errorMessage!=null) {
			// get error render path
			String renderPath=processError(request,errorMessage);
			// Validation errors always leave through the error forward; processing errors stay on
			// the page when the message asks for it.
			if (actionResponse==null||!errorMessage.isStayInThisPage()) {
				requestBean.release();
				return mapping.findForward(renderPath);
			}
		}


		requestBean.release();
		// A null forward from the subclass is returned as is.
		return actionResponse.getActionForward();
	}


	/**
	 * Sub class to override this method to validate the request
	 * @return the error, or null if the request is valid
	**/

	public abstract MessageItem validate( 
		AcRequestHandlerBean						requestBean, 
		ActionMapping								mapping,
		ActionForm									form,
		HttpServletRequest							request,
		HttpServletResponse							response
	);


	/**
	 * Sub class to override this method to perform the action
	**/


	public abstract ActionResponse processAction( 
		AcRequestHandlerBean						requestBean, 
		ActionMapping								mapping,
		ActionForm									form,
		HttpServletRequest							request,
		HttpServletResponse							response
	);
	
}
