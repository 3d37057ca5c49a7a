/*
 * Handles both showing and submitting the login form, switching on the form's postback flag. On
 * the first request it fills the form from request parameters and the session's user bean, sets
 * the flag, and forwards to "loginform". On submit it may start a fresh session and then
 * authenticates. On success it picks one destination: a redirect to /ipadmin, the dashboard, one
 * of four list pages reached through forward parameters, any other target URL through the "goto"
 * forward, or the home page. A failed login or a rejected target domain returns to a form view
 * with an error message and a cleared password, and the request handler bean is released before
 * each return.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.LoginForm;
import com.obvivio.activeportal.idapiadapter.AcGetVolumesAdapter;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.GetSystemInfoResponse;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcLoginAction extends AcBaseAction
{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse resp) throws java.io.IOException, javax.servlet.ServletException
	{

		// The handler bean wraps the request and response for the helpers below and is released
		// before every return.
		AcRequestHandlerBean handlerbean = new AcRequestHandlerBean();
		handlerbean.setRequest(req);
		handlerbean.setResponse(resp);

		HttpSession session = req.getSession();
		LoginForm loginForm = (LoginForm) form;
		LoginHandler loginHandler = new LoginHandler();
		StaticFuncs.setBrowserCacheResponseHeader(resp, true);
		// Copied from the parameter into a request attribute so the view can read it; the session
		// copy is removed after a successful login.
		req.setAttribute("fromActivation", req.getParameter("fromActivation"));

		String forward = "";

		if (!loginForm.isLoginpostback())// goto login form
		{
			loginHandler.commonUpdatesRequestSessionCookieObj(handlerbean, resp,
					false);
			// loadSystemName always returns an empty string, so the default volume below is empty
			// unless a volume parameter is supplied.
			String dfltVolume = loadSystemName(req, handlerbean);
			UserInfoBean userInfoBean = handlerbean.getUserInfoBeanFromSession();

			// Set before rendering so the form's next submission takes the login branch.
			loginForm.setLoginpostback(true);

			String parameterName = "volume";
			loginForm.setVolume(handlerbean.getParameterFromHttpRequest(
					parameterName, dfltVolume));

			loginForm.setServerurl(handlerbean.getGenericParameter(
					"serverUrl", ""));

			loginForm.setRepositorytype(handlerbean.getGenericParameter(
					"repositorytype", Utility.getDefaultRepositoryType()));
			loginForm
					.setUserid(
							handlerbean.getGenericParameter("userid",
									userInfoBean.getDefaultUserName()), false);
			loginForm.setTimezone(userInfoBean.getTimezone().getID());
			loginForm.setLocale(userInfoBean.getAcLocale().getID());

			parameterName = "targeturl";
			// A target set as a request attribute by a forwarding action wins; a blank or
			// whitespace-only value falls back to the targetPage parameter.
			String targetUrl = (String) req.getAttribute(parameterName);
			if ((targetUrl == null) || (targetUrl.trim().length() <= 0))
			{
				targetUrl = handlerbean.getParameterFromHttpRequest(
						"targetPage", "");
			}
			loginForm.setTargetpage(targetUrl);

			loginForm.setLogout(handlerbean.getParameterFromHttpRequest(
					"logout", "false"));

			// A non-null result names a forward that replaces the login form.
			String returnString = checkSkinAccess(handlerbean);
			if (returnString != null)
			{
				handlerbean.release();
				return mapping.findForward(returnString);
			}

			// These headers keep browsers and proxies from caching the login page.
			resp.setHeader("Cache-Control", "no-cache");
			resp.setHeader("Pragma", "no-cache");
			resp.setDateHeader("Expires", 0);

			handlerbean.release();
			return mapping.findForward("loginform");
		}
		else
		// process login
		{
			// The authenticated user gets a new session instead of reusing the pre-login one. The
			// single sign-on response and SAML session index are read first and copied into the
			// new session, because invalidate drops every attribute.
			if ((StaticFuncs.getResetSessionOnLogin() != null)
					&& ("true".equalsIgnoreCase(StaticFuncs
							.getResetSessionOnLogin())))
			{
				Object ssiAuthResponse = session
						.getAttribute("ssiAuthResponse");
				String samlSessionIndex = (String) req.getSession()
						.getAttribute("saml.session.index");
				session.invalidate();
				session = req.getSession(true);
				session.setAttribute("ssiAuthResponse",
						ssiAuthResponse);
				session
						.setAttribute(
								"saml.session.index",
								samlSessionIndex);
			}

			// Saves the submitted user id in a cookie before authentication, so it is kept even
			// when the login fails.
			com.obvivio.activeportal.utils.Utility.saveUserIdOnCookie(
					handlerbean, resp);

			String redirect = loginForm.getRedirect();
			// A null result means success; otherwise it is the error message to show.
			MessageItem obj = loginHandler.authenticate(handlerbean, true);
			loginHandler.commonUpdatesRequestSessionCookieObj(handlerbean, resp,
					false);
			if (obj == null)
			{
				UserInfoBean userInfoBean = handlerbean
						.getUserInfoBeanFromSession();
				// Logout later reads this id to remove the matching volume profile from a shared
				// portal bean.
				session.setAttribute("iPortalID", userInfoBean.getIportalid());

				// redirect is to ipadmin on user confirmation success
				if ("ipadmin".equalsIgnoreCase(redirect))
				{
					ServletContext servletContext = getServlet()
							.getServletContext();
					// /ipadmin reads the submitted user id, password and locale from these
					// application-wide attributes; returning null tells Struts the response is
					// already committed.
					servletContext.setAttribute("ac_juserid", loginForm
							.getUserid());

					servletContext.setAttribute("ac_jpassword", loginForm
							.getPassword());

					servletContext
							.setAttribute("ac_locale", loginForm.getLocale());

					resp.sendRedirect("/ipadmin");
					handlerbean.release();
					return null;
				}
				else
				{
					// The target is looked up in the request attribute, then the session
					// attribute, then the targetPage parameter. The session copy is removed so it
					// cannot steer a later login.
					String targetUrl = (String) req.getAttribute("targeturl");
					if (targetUrl == null)
					{
						targetUrl = (String) session.getAttribute("targeturl");
						if (targetUrl == null)
						{
							targetUrl = handlerbean.getParameterFromHttpRequest(
									"targetPage", null);
						}
					}
					session.removeAttribute("targeturl");

					String lctargetUrl = null;

					if ((targetUrl != null) && targetUrl.length() > 0)
					{
						// check whether targetPage destination domain is the
						// same as siteurl or not
						MessageItem errorObj = StaticFuncs.validateUrlDomain(req,
								userInfoBean.getLocale(), targetUrl,
								"com.obvivio.activeportal.resources.ActivePortalResources",
								"ERROR_LINK_DESTINATION",
								"ERR_MSG_LINK_DESTINATION_ERROR");
						// When the domain check fails, the user stays on the page with the error,
						// and the system name is reloaded for the redisplayed form.
						if (errorObj != null)
						{
							errorObj.setStayInThisPage(true);
							req.setAttribute("showerroronpage", "true");
							setErrorMessage(req, errorObj);
							loadSystemName(req, handlerbean);
							loginForm.setPassword("");
							handlerbean.release();
							return mapping.findForward("error");
						}
						targetUrl = filterUrlParams(targetUrl,
								loginForm.getLocale(), loginForm.getTimezone());
						// The flag is found case-insensitively in the lowercased copy and cut from
						// the original at that position; 16 is the length of "&forcelogin=true".
						// Example: "a.do?x=1&ForceLogin=true&y=2" becomes "a.do?x=1&y=2". A flag
						// that directly follows "?" is not matched.
						lctargetUrl = targetUrl.toLowerCase();
						int index = lctargetUrl.indexOf("&forcelogin=true");
						if (index >= 0)
						{
							targetUrl = targetUrl.substring(0, index)
									+ targetUrl.substring(index + 16);
						}
					}

					String params = "";
					// Dashboard routing applies only in dashboard mode with an enterprise
					// repository. With no target, fwdToDB stays true and the user lands on the
					// dashboard with no file label.
					if (Utility.isDashboardMode()
							&& userInfoBean.isEnterpriseRepository())
					{
						// in dashboard mode
						String mode = "dashboard";
						String fileLabel = null;

						boolean fwdToDB = true;
						boolean fromDashboard = false;
						int fdIndex = -1;
						if ((targetUrl != null) && (targetUrl.length() > 0))
						{
							// lastIndexOf is a quick check before the query string is parsed;
							// fromDashboard is true only when the parameter parses as "true".
							fdIndex = targetUrl.lastIndexOf("fromDashboard");
							if (fdIndex >= 0)
							{
								Map queryMap = Utility.getQueryMap(targetUrl);
								String flag = (String) queryMap
										.get("fromDashboard");
								fromDashboard = flag == null ? false : Boolean
										.parseBoolean(flag);
							}
						}
						if (lctargetUrl != null)
						{
							if (lctargetUrl.indexOf("/dashboard") >= 0)
							{
								// Turning "?" into "&" lets one search also find the first
								// parameter. Example: "/dashboard?conf=sales&x=1" becomes
								// "/dashboard&conf=sales&x=1"; "&conf" is found, the label becomes
								// "conf=sales&x=1", and it is cut at the next "&" to "conf=sales".
								// Without a conf parameter the label is everything after the first
								// "&", or the whole URL when there is none. The label is always
								// lowercase.
								lctargetUrl = lctargetUrl.replace('?', '&');
								int fidx = lctargetUrl.indexOf("&conf");
								if (fidx > 0)
								{
									fileLabel = lctargetUrl.substring(fidx + 1);
									fidx = fileLabel.indexOf("&");
									if (fidx > 0)
										fileLabel = fileLabel.substring(0, fidx);
								}
								else
								{
									fileLabel = lctargetUrl.substring(lctargetUrl
											.indexOf("&")
											+ 1, lctargetUrl.length());
								}
							}
							else if (lctargetUrl
									.indexOf("getfolderitems.do") >= 0)
							{
								fileLabel = null;
								// A folder-list target is kept in the session for the dashboard's
								// file explorer. The dashboard is used only when the request came
								// from it; otherwise the list-page handling below applies.
								session.setAttribute("dashboardFileExplorer",
										targetUrl);
								fwdToDB = fromDashboard ? true : false;
							}
							else
							{
								// Any other target opens directly when it came from the dashboard;
								// otherwise fwdToDB is cleared and processing continues below.
								if (fromDashboard)
								{
									ActionForward nfwd = forwardToTargetUrl(targetUrl, userInfoBean, req, mapping);
									handlerbean.release();
									return nfwd;
								}
								fwdToDB = false;
							}
						}

						if (fwdToDB)
						{
							ActionForward nfwd = findForwardFromDashboard(handlerbean,
									mapping, mode, fileLabel);
							handlerbean.release();
							return nfwd;
						}
					}

					if ((targetUrl != null) && (targetUrl.length() != 0))
					{
						// These four list pages are reached through a named forward that carries
						// their query string, not through the "goto" forward. Example:
						// "getfolderitems.do?folder=/a" gives
						// "folder=/a&fromLogin=false&target=getfolderitems"; a target with no
						// query gives parameters that begin with "&fromLogin=false".
						if ((targetUrl.indexOf("getfolderitems.do") >= 0)
								|| (targetUrl.indexOf("selectjobs.do") >= 0)
								|| (targetUrl.indexOf("mobilesubscription.do") >= 0)
								|| (targetUrl.indexOf("selectjobnotices.do") >= 0))
						{
							boolean isAjc = StaticFuncs.isAJC();
							forward = "success";
							if (isAjc)
							{
								forward = "ajcLogin";
							}

							targetUrl = targetUrl.replace('?', '&');
							int idx = targetUrl.indexOf("&");
							if (idx != -1)
							{
								params = params
										+ targetUrl.substring(idx + 1,
												targetUrl.length());
							}
							String forwardParameters = params
									+ "&fromLogin=false";

							if (targetUrl.indexOf("getfolderitems.do") >= 0)
							{
								forwardParameters = forwardParameters
										+ "&target=getfolderitems";
							}
							else if (targetUrl.indexOf("selectjobs.do") >= 0)
							{
								forwardParameters = forwardParameters
										+ "&target=selectjobs";
							}
							else if (targetUrl
									.indexOf("mobilesubscription.do") >= 0)
							{
								forwardParameters = forwardParameters
										+ "&target=mobilesubscription";
							}
							else if (targetUrl
									.indexOf("selectjobnotices.do") >= 0)
							{
								forwardParameters = forwardParameters
										+ "&target=selectjobnotices";
							}

							userInfoBean.setProperty("fromLogin", "true");

							ActionForward nfwd = findForwardFromDashboard(handlerbean,
									mapping, forward, forwardParameters);
							handlerbean.release();
							session.removeAttribute("fromActivation");
							return nfwd;
						}

						ActionForward nfwd = forwardToTargetUrl(targetUrl, userInfoBean, req, mapping);
						handlerbean.release();
						session.removeAttribute("fromActivation");
						return (nfwd);
					}
					else
					{
						// With no target the user goes to the home forward; directFromLogin also
						// marks that no target page was requested, and params is still empty here.
						boolean isAjc = StaticFuncs.isAJC();
						forward = "success";
						if (isAjc)
						{
							forward = "ajcLogin";
						}
						userInfoBean.setProperty("fromLogin", "true");
						userInfoBean.setProperty("directFromLogin", "true");

						/*
						 * Passing required parameters when going to the home page
						 */
						ActionForward nfwd = findForwardFromDashboard(handlerbean, mapping,
								forward, params);
						handlerbean.release();
						session.removeAttribute("fromActivation");
						return nfwd;
					}
				}
			}
			else
			{
				// The error is marked to stay on the page, and the password is cleared so it is
				// not echoed back into the redisplayed form.
				StaticFuncs.dbgln("AcLoginAction: Authenticate() failed");
				MessageItem msg = obj;
				setErrorMessage(req, msg);
				msg.setStayInThisPage(true);
				loadSystemName(req, handlerbean);
				loginForm.setPassword("");
				handlerbean.release();
				return mapping.findForward("loginform");
			}
		}

	}

	/**
	 * Builds the post-login URL from the target's base path, the common configuration parameters
	 * and "&__newWindow=false". It stores the URL in the "targeturl" request attribute and returns
	 * the "goto" forward that reads it.
	 */
	private static ActionForward forwardToTargetUrl(String targetUrl,
			UserInfoBean userInfoBean, HttpServletRequest req, ActionMapping mapping)
	{
		StringBuffer commonParams = Utility
				.getCommonConfigureParam(userInfoBean);

		StringBuffer destinationUrlVal = null;

		destinationUrlVal = new StringBuffer(StaticFuncs
				.appendRequiredDataToBasePath(targetUrl));
		destinationUrlVal.append(commonParams);
		destinationUrlVal.append("&");
		destinationUrlVal.append("__newWindow");
		destinationUrlVal.append("=false");

		StaticFuncs
				.dbgln("URL is redirected to following page after login = "
						+ destinationUrlVal.toString());

		req.setAttribute("targeturl", destinationUrlVal.toString());
		ActionForward forward = mapping.findForward("goto");
		return (forward);
	}

	/**
	 * Gets the system name from the server through a volumes adapter and stores it on the user
	 * bean and as the "systemname" session attribute. Workgroup repositories skip the call. The
	 * adapter is tried at most twice, stopping at the first non-null response; if both tries fail
	 * nothing changes. The return value is always an empty string.
	 */
	private static String loadSystemName(HttpServletRequest request,
			AcRequestHandlerBean handlerbean)
	{
		String errorRedirect = "";
		UserInfoBean userInfoBean = handlerbean.getUserInfoBeanFromSession();
		// The assert checks only when assertions are enabled; otherwise a missing bean fails with
		// a NullPointerException on the next line.
		assert userInfoBean != null;
		String repTypeStr = userInfoBean.getRepositoryType();
		if ((repTypeStr != null)
				&& (repTypeStr.equalsIgnoreCase("Workgroup")))
		{
			return errorRedirect;
		}

		AcGetVolumesAdapter adapter = new AcGetVolumesAdapter();
		adapter.setParameterHandler(handlerbean);

		// up to two attempts to fetch the system info
		GetSystemInfoResponse sysInfo = null;
		int k = 0;
		while ((sysInfo == null) && (k < 2))
		{
			sysInfo = (GetSystemInfoResponse) adapter.execute();
			k++;
		}
		if (sysInfo != null)
		{
			request.setAttribute("VolumeList", null);

			// only set session atribute to systemname from
			// getsysteminfobean
			String systemName = sysInfo.getSystemName();
			userInfoBean.setSystemname(systemName);
			request.getSession().setAttribute("systemname", systemName);

		}

		return errorRedirect;
	}
}
