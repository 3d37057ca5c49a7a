/*
 * Handles the skin customization request: after the shared request checks pass, all work is handed
 * to a SkinEditorOperation built for this request. Otherwise it forwards to the name those checks
 * returned.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcSkinEditorAction extends AcBaseAction {

	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response) {
		AcRequestHandlerBean paramHandler;
		String forward;
		paramHandler = new AcRequestHandlerBean();
        paramHandler.setRequest(request);
    	if((forward = commonActionOperations(paramHandler, response)) == null) {
    		// The operation is given this action so it can resolve error forwards, read message
    		// resources and look up a redirect URL.
    		SkinEditorOperation skinEditorOperation = new SkinEditorOperation(this, mapping, form, paramHandler, response);
    		return skinEditorOperation.perform();
    	}
		return mapping.findForward(forward);
	}
}
