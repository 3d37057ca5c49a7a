/*
 * Decides how a login request is handled. In evaluation mode it first checks the license terms and
 * may forward to the activation page or to an error page. Otherwise it either falls back to the
 * inherited form login or hands the request to the SAML SSO client. Two session attributes carry
 * state between requests: a stored auth response makes the request a postback that the parent
 * action completes, and the disabled flag makes every later request in the session skip SSO. The
 * SSO client singleton is initialized lazily, on first use, through a synchronized method that
 * checks initialization again.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.ActivateActionForm;
import com.obvivio.activeportal.forms.LoginForm;
import com.obvivio.activeportal.utils.ActivationAPI;
import com.obvivio.iportal.utils.SingleLogoutHandlerImpl;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.provisioning.GetLicenseTermsResponse;
import com.obvivio.sso.saml.client.AcSAMLSSOClient;
import com.obvivio.sso.saml.client.exception.AcSAMLSSOClientException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcSsoLoginAction extends AcLoginAction {
	
        private static Logger logger = Logger.getLogger(AcSsoLoginAction.class.getName());
	
	/**
	 * Once this is set in the session, each later login request in that session goes straight to
	 * the inherited login.
	 */
	public static final String SESSION_KEY_SSI_DISABLED = "ssiDisabled";
        
	public static final String SESSION_KEY_SSI_AUTH_RESP = "ssiAuthResponse";

	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
	{        
		boolean bEval = StaticFuncs.isEvaluationMode();              
		HttpSession session = request.getSession();

		/* if it is evaluation mode then do activation */
		if(bEval)
		{                
			// The result may be a license-terms response or a MessageItem; any other result,
			// including null, falls through to the normal login path.
			Object activationResponse = ActivationAPI.getLicenseTerms();            
			if(null != activationResponse && activationResponse instanceof GetLicenseTermsResponse) {
				GetLicenseTermsResponse glt = (GetLicenseTermsResponse)activationResponse;                
				if(glt.getRequiresActivation()!=null && glt.getRequiresActivation()){
					// A negative day count means the evaluation period is over; for example "-3"
					// parses to -3 and forwards to the expired-license error.
					if(glt.getDaysToExpiration() !=null && Integer.valueOf(glt.getDaysToExpiration())<0)
						return mapping.findForward( resolveErrorForward(request, new MessageItem("EVALUATION_LICENSE_EXPIRED") ) );                       
					session.setAttribute("activationCode", glt.getActivationCode());
					// Only EXPIRED and SYSTIMEERROR build a form with an error message;
					// NOTACTIVATED forwards without one, and any other state continues to login.
					if("EXPIRED".equals(glt.getActivationState().getValue()) || "SYSTIMEERROR".equals(glt.getActivationState().getValue())){
						ActivateActionForm pForm = new  ActivateActionForm();
						if("EXPIRED".equals(glt.getActivationState().getValue())) {
							pForm.setReactivate(true);
							pForm.setErrorMsg(MessageFormat.format(getResources(request).getMessage("ACTIVATION_CODE_COMPLETED"),glt.getActivePeriodInDays()));                                
						}
						else
						{
							// The message key is built from the state, so here it becomes
							// ACTIVATION_CODE_SYSTIMEERROR.
							pForm.setErrorMsg(getResources(request).getMessage("ACTIVATION_CODE_"+glt.getActivationState().getValue()));    
						}
						request.setAttribute("activateActionForm", pForm);
						return mapping.findForward("activate");                           
					}else if("NOTACTIVATED".equals(glt.getActivationState().getValue())) {
						return mapping.findForward("activate");                           
					}                                                                        
				}                            
			}else if (null !=activationResponse && activationResponse instanceof MessageItem) {
				return mapping.findForward( resolveErrorForward(request, (MessageItem)activationResponse ) );                    
			}    
		}    

		AcRequestHandlerBean requestBean = new AcRequestHandlerBean();
		requestBean.setRequest(request);
		requestBean.setResponse(response);

		LoginForm loginForm = (LoginForm) form;

		// This is checked before the disabled flag, so a pending auth response is always finished
		// as a postback even when SSO is turned off.
		if(session.getAttribute(SESSION_KEY_SSI_AUTH_RESP) != null) {
			loginForm.setLoginpostback(true);
			return super.execute(mapping, loginForm, request, response);
		}

		if (session.getAttribute(SESSION_KEY_SSI_DISABLED) != null) {
			// do not use SSI now
			return super.execute(mapping, loginForm, request, response);
		}                

		String act = null;
		try {
			String SSOSpId = request.getSession().getServletContext().getInitParameter("SAMLEntityID");
			// The literal token is treated the same as an absent entity ID.
			if ("##SAML_SP_ID##".equalsIgnoreCase(SSOSpId)) {
				// no entity id
				SSOSpId = null;
			}

			if (SSOSpId == null || SSOSpId.length() == 0) {
				logger.log(Level.CONFIG, "IHUB SAMLEntityID is null or empty");
				// do not use SSI now
				session.setAttribute(SESSION_KEY_SSI_DISABLED, "yes");
				return super.execute(mapping, loginForm, request, response);
			}
			
			// if there is no SSO Service even if SSOSpId !=null, return web login
			AcSAMLSSOClient ssoClient = AcSAMLSSOClient.getInstance();
			if(!ssoClient.isInitialized())
			{
				// lazy initialize, only it will initialize when it really needs to
				initSsoClient(SSOSpId);
				
				// If initialization did not take effect, SSO is disabled for the rest of the
				// session and form login is used instead.
				if(!ssoClient.isInitialized())
				{
					System.out.println("SSI SSO client is not initialized");
					// do not using ssi now
					session.setAttribute(SESSION_KEY_SSI_DISABLED, "yes");
					return super.execute(mapping, loginForm, request, response);			
				}
			}
									
	        // The client writes the response itself, so the null forward tells Struts that no
	        // further forwarding is needed.
	        ssoClient.authenticate(request, response, requestBean.getParameterFromHttpRequest("volume", null));
	        
	        // this returning doesn't have effect
	        return null;
		} catch (AcSAMLSSOClientException e) {
	        logger.log(Level.SEVERE, "IHUB SAML Service Error", e);
	        
	        // Only this error code disables SSO and falls back to form login; every other SSO
	        // client error forwards to the service-unavailable error.
	        if(AcSAMLSSOClientException.FAIL_TO_PROCESS_REQUEST.getCode() == e.getCode())
	        {
				session.setAttribute(SESSION_KEY_SSI_DISABLED, "yes");			
				return super.execute(mapping, loginForm, request, response);
	        }	        
	        
			act = resolveErrorForward(request, new MessageItem( "errors.ihub.service.unavailable" ));
			return mapping.findForward(act);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * The method is synchronized and checks isInitialized again, so concurrent requests through
	 * this action instance do not initialize the shared client twice.
	 */
	private synchronized void initSsoClient(String SSOSpId)
	{
	    AcSAMLSSOClient ssoClient = AcSAMLSSOClient.getInstance();
	    
		if(!ssoClient.isInitialized())
		{
			String SSOUrl = UserInfoBean.getDefaultServerURL();
	        logger.log(Level.INFO, "SsoUrl = " + SSOUrl + ", SsoSpId = " + SSOSpId); 
	        
	        // When no default server URL is configured, a fixed local URL is used instead.
	        if(SSOUrl == null || SSOUrl.length() == 0)
	        {
	        	SSOUrl = "http://localhost:8000/ihub3ssi";
	        	System.out.println("fallback to default SsoUrl = " + SSOUrl); 
	        }
	       
	        ssoClient.init(SSOUrl, SSOSpId, new SingleLogoutHandlerImpl());			
		}
	}
}
