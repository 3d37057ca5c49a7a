/*
 * Logs the user out and sends the browser to the landing page with query data that leads back to
 * the same volume, locale and timezone. The configuration parameters come from the session's user
 * bean when one is found, otherwise from request parameters. The user bean and the Struts locale
 * are removed from the session. If the portal info bean holds more than one volume profile, only
 * this profile is removed and the session stays; otherwise the session is invalidated. The URL is
 * then passed to the "goto" forward when the landing path is processredirect.jsp, or sent as a
 * redirect.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcLogoutAction extends AcBaseAction
{

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		AcRequestHandlerBean handlerbean = new AcRequestHandlerBean();
		handlerbean.setRequest(request);

		HttpSession session = request.getSession();
		UserInfoBean userInfoBean = null;
		String rptType = "";
		String volume = "";

		// Falls back to the context root when no "landing" forward is configured.
		ActionForward fwd = mapping.findForward("landing");
		if (fwd == null)
		{
			fwd = new ActionForward("/");
		}

		StringBuffer buf = new StringBuffer(StaticFuncs
				.appendRequiredDataToBasePath(fwd.getPath()));

		boolean processRedirectPage = false;
		// Checked on the base path before parameters are appended; it decides between forward and
		// redirect at the end.
		if (buf.indexOf("processredirect.jsp?") >= 0)
		{
			processRedirectPage = true;
		}

		buf.append("logout=true");

		userInfoBean = handlerbean.findBestMatchUserInfoBean();

		// for verifying the coming url contains volume profile
		String volprofile = handlerbean.getParameter("__vp");
		volume = handlerbean.getParameter("volume");
		String serverUrl = null;

		StringBuffer volpar = null;

		if (userInfoBean != null)
		{
			// The __vp and volume request parameters take priority over the user bean's values; an
			// empty volume also falls back to the bean.
			if (volprofile == null)
			{
				volprofile = userInfoBean.getVolumeProfile();
			}

			if ((volume == null) || (volume.length() <= 0))
			{
				volume = userInfoBean.getVolume();
			}

			volpar = Utility.getCommonConfigureParam(userInfoBean);

			String timezone = userInfoBean.getTimezone().getID();
			String locale = userInfoBean.getAcLocale().getID();
			
			buf.append("&timezone=");
			buf.append(StaticFuncs.encode(timezone));
			buf.append("&locale=");
			buf.append(StaticFuncs.encode(locale));

		}
		else
		{
			// Without a user bean, a volume given on the request is flagged as coming from the
			// server URL when the encoded query string is built.
			boolean isVolFromServerURL = false;
			if ((volume != null) && (volume.length() > 0))
			{
				isVolFromServerURL = true;
			}

			serverUrl = handlerbean.getParameter("serverUrl");
			rptType = handlerbean.getParameter("repositoryType");
			volpar = Utility.getEncodedCommonConfigQueryString(volprofile,
					rptType, serverUrl, volume, isVolFromServerURL);
		}
		if ((volpar != null) && volpar.length() > 0)
		{
			buf.append("&").append(volpar);
		}

		String redirectPages = handlerbean.getParameterFromHttpRequest("redirect", "");
		if ("dashboard".equalsIgnoreCase(redirectPages))
		{
			buf.append("&redirect=dashboard");
		}

		session.removeAttribute("userinfobean");
		session.removeAttribute("org.apache.struts.action.LOCALE");
		String mywebAppName = request.getContextPath();
		// The context path is prefixed so the URL points into this web application.
		String action = mywebAppName + buf;
		handlerbean.release();

		IPortalInfoBean iportalBean = (IPortalInfoBean) request.getSession()
				.getAttribute("acportalinfobean");

		// With several volume profiles in one session, only the current one is removed, so the
		// other portals stay logged in.
		if ((iportalBean != null) && (iportalBean.size() > 1))
		{
			String iPortalId = (String) session.getAttribute("iPortalID");

			iportalBean.removeVolumeProfile(volprofile, volume, iPortalId);
		}
		else
		// it is a single application with only one volume profile or no
		// volume profile
		{
			session.removeAttribute("acportalinfobean");
			session.invalidate();
		}

		// avoid caching of this page so that back button in browser does not go
		// through
		response.setHeader("Expires", "-1");

		if (processRedirectPage)
		{
			setRedirectAttributes(handlerbean.getRequest(), action,
					false, false);
			return mapping.findForward("goto");
		}
		else
		{
			response.sendRedirect(action);
		}
		return null;
	}
}
