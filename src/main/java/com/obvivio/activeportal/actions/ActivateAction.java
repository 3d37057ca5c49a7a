/*
 * Checks an activation code entered on a form against an external activation service. The trimmed
 * code is URL-encoded as UTF-8 and sent with the product version and the "initial" mode. An "ok"
 * reply puts the trimmed code on the request as activationCode and keeps the "success" forward. A
 * blank code, any other reply or an exception puts a localized message on the form and switches to
 * the "error" forward.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.forms.ActivateActionForm;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.StaticFuncs;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ActivateAction extends AcBaseAction{
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) {

		ActivateActionForm activateActionForm = (ActivateActionForm) form;
		ActionForward actionForward = mapping.findForward("success");

		try{
			if ((activateActionForm.getActivationCode() != null) 
							&& (activateActionForm.getActivationCode().trim().length() != 0) ) {

				String reponse = StaticFuncs.getActivationReponse(
					URLEncoder.encode(activateActionForm.getActivationCode().trim(), "UTF-8"),
					VersionInfo.instance().getVersion(),
					"initial", 
					false,
					null
				);
				
				if ("ok".equalsIgnoreCase(reponse)) {
					request.setAttribute("activationCode", activateActionForm.getActivationCode().trim());
				} else {
					StaticFuncs.error("StaticFuncs", "Initial call Validation error from marketing service: error code = " + reponse);
					
					// The service's reply becomes the suffix of the message key
					// ACTIVATION_CODE_<reply>, so each reply code needs a matching resource entry.
					activateActionForm.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_" + reponse));
					actionForward = mapping.findForward("error");
				}
			} else {
				activateActionForm.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_MISSING"));
				actionForward = mapping.findForward("error");
			}
			
		} catch (Exception ex) {
			// Any failure, including an encoding error, is logged with the raw code and shown with
			// the ACTIVATION_CODE_error message.
			StaticFuncs.error("StaticFuncs", "Validation exception activation code = " + activateActionForm.getActivationCode(), ex);
			activateActionForm.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_error"));
			actionForward = mapping.findForward("error");
		}

		return actionForward;
	}

	public static void main(String[] args)
	{
	}

}
