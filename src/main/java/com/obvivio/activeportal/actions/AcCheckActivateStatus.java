/*
 * Checks an activation code submitted on the activation form. It first calls
 * ActivationAPI.checkPlatformServiceStop and then activates the code locally. If activation yields
 * no MessageItem, the code is confirmed remotely through StaticFuncs.getActivationReponse, which
 * must answer "ok". The "reactivate" parameter chooses how failures are reported. When
 * reactivating, a failure sets "reactivationError" and forwards to "reactivateerror"; otherwise a
 * localized message goes onto the form and it forwards to "error". Any exception is reported the
 * same way. The chosen forward is rebuilt at the end with the redirect flag of the "success"
 * forward.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.forms.ActivateActionForm;
import com.obvivio.activeportal.utils.ActivationAPI;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcCheckActivateStatus extends AcBaseAction {



	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The forward starts as a new one named "success", and its name is checked later to tell
		// whether any failure branch replaced it.
		ActionForward afw = null;
		ActivateActionForm saf = (ActivateActionForm)form;
 		afw = new ActionForward();
		afw.setName("success");
		String reactivate = request.getParameter("reactivate");

		try{
			ActivationAPI.checkPlatformServiceStop();
			Object ret = ActivationAPI.activate( saf.getActivationCode() );

			String activationCode = (String)request.getSession().getAttribute("activationCode");

			if(ret == null || !(ret instanceof MessageItem))
			{
				// The code is trimmed and URL-encoded as UTF-8. The session's "activationCode" is
				// sent, also encoded, only when reactivating; otherwise null is passed.
				String activationCodeList = StaticFuncs.getActivationReponse(URLEncoder.encode(saf.getActivationCode().trim(), "UTF-8"),
						VersionInfo.instance().getVersion(), "activate", Boolean.parseBoolean(reactivate), 
						Boolean.parseBoolean(reactivate) ? URLEncoder.encode(activationCode, "UTF-8") : null);

					if(!("ok".equalsIgnoreCase(activationCodeList)))
					{
						String error = "Final call Validation error from marketing service: error code = " + activationCodeList;
						StaticFuncs.error("StaticFuncs", error);
						if (Boolean.parseBoolean(reactivate)) {
							request.setAttribute("reactivationError", true);
							afw = mapping.findForward("reactivateerror");
						} else {

							// The message key is "ACTIVATION_CODE_" plus the remote reply, so a
							// reply of "abc" looks up "ACTIVATION_CODE_abc".
							saf.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_"+activationCodeList));
							afw = mapping.findForward("error");
						}

					}
					else{
						StaticFuncs.info("Activation code validated by server and marketing");
					}
			}
			else {
				if (Boolean.parseBoolean(reactivate)) {
					request.setAttribute("reactivationError", true);
					afw = mapping.findForward("reactivateerror");
				} else {
					MessageItem msgItem = (MessageItem)ret;
					// For a local failure the key suffix comes from the returned MessageItem's key
					// rather than from a remote reply.
					saf.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_"+msgItem.getKey()));
					afw = mapping.findForward("error");
				}
			}
		}catch(Exception e) {
			StaticFuncs.error(AcCheckActivateStatus.class.getName(), "Activation code server error", e);
			if (Boolean.parseBoolean(reactivate)) {
				request.setAttribute("reactivationError", true);
				afw = mapping.findForward("reactivateerror");				
			} else {
				saf.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_error"));			
				afw = mapping.findForward("error");
			}
		}
		

		if(afw.getName().equals("success"))
		{
			// Redirect to the success path in case of success
			if ( !Boolean.parseBoolean(reactivate) )
			{
				// A first activation adds "?fromActivation=true" to the success path, while a
				// reactivation uses the path unchanged.
				afw.setPath(mapping.findForward("success").getPath() + "?fromActivation=true" );	
			}else{
				afw.setPath(mapping.findForward("success").getPath() );						
			}
		}
		
		// A fresh forward keeps the chosen name and path but always takes the redirect flag of
		// "success", so error forwards redirect or not exactly as success does.
		afw = new ActionForward(afw.getName(), afw.getPath(), mapping.findForward("success").getRedirect());
		return afw;
	}

	public static void main(String[] args) {

	
    }


}
