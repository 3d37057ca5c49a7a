/*
 * Struts entry point for the tree browser. It runs the shared checks in commonActionOperations; if
 * they return a forward name, it releases the request handler and forwards there. Otherwise a new
 * TreeBrowserOperation handles the request and picks the forward.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TreeBrowserAction extends AcBaseAction implements Serializable {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		// A null result means the request may proceed.
		String forward = commonActionOperations(requestHandler, response);
		if (forward != null) {
			requestHandler.release();
			return mapping.findForward(forward);
		} else {
			TreeBrowserAction$TreeBrowserOperation operation = new TreeBrowserAction$TreeBrowserOperation(this,
					mapping, form, requestHandler, response);
			return operation.perform();
		}

	}

	private static final Integer ONE = 1;
}
