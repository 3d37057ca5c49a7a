/*
 * Base Struts action with shared checks and navigation helpers for portal actions.
 * commonActionOperations runs skin validation, authentication, an overridable feature check,
 * session and cookie updates and no-cache headers, and returns a forward name for failures. The
 * error helpers store a MessageItem under ERRORMESSAGE_KEY, the redirect helpers copy a __redirect
 * or redirect parameter into request attributes, and resolveForward builds forward paths with the
 * user's common configuration and access parameters appended.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.skin.SkinManager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.activeportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcBaseAction extends AcAction {

	private static transient Logger logger = Logger.getLogger(AcBaseAction.class.getName());

	public static final String BREADCRUMBS_KEY = "breadcrumbs";

	public static final String ERRORMESSAGE_KEY = "__ERROR__MESSAGE";

	public static final String SUCCESS = "success";

	/**
	 * This method accepts the Action Bean as parameter and returns a
	 * representative value as failure string if anything is amiss.
	 * 
	 * @param baseBean Action Bean
	 * @return failure string that Action must return; null otherwise.
	 */
	protected final String checkSkinAccess(AcRequestHandlerBean baseBean) {
		SkinManager skinMgr = SkinManagerEx.getInstance(baseBean.getRequest());
		MessageItem errItem = skinMgr.validateSkinAccess();
		if (errItem == null) {
			return null;
		}
		// The key chosen by resolveErrorForward is not used here. The call matters only for its
		// side effects: storing the message and, for key 6001, saving the original URL. The caller
		// always receives skinerror.
		resolveErrorForward(baseBean.getRequest(), errItem);
		return "skinerror";
	}

	public String commonActionOperations(AcRequestHandlerBean baseBean, HttpServletResponse response) {
		HttpServletRequest request = baseBean.getRequest();
		String errorKey = null;

		// Skin access is checked before authentication, and a skin error returns at once, so no
		// session or cookie update happens in that case.
		errorKey = checkSkinAccess(baseBean);
		if (errorKey != null) {
			return errorKey;
		}

		LoginHandler loginHandler = new LoginHandler();
		MessageItem errorObj = loginHandler.authenticate(baseBean, false);
		UserInfoBean userInfo = baseBean.getUserInfoBeanFromSession();

		// On authentication failure, when __tredirect does not parse as true (Boolean.valueOf
		// treats anything but true, ignoring case, as false), a Session expired reply is written
		// straight to the response and null is returned. Otherwise the original URL is saved and
		// the landing forward is returned.
		if (errorObj != null) {
			String isRedirectedToWChart = baseBean.getGenericParameter("__tredirect", "true");
			boolean isFormRedirectedToWChart = Boolean.valueOf(isRedirectedToWChart).booleanValue();
			if (!isFormRedirectedToWChart) {
				Utility.printInfo2Response(null, response, "Session expired", "failed");
				return null;
			} else {

				Utility.saveOriginalURL(request);
				errorKey = "landing";

				logger.warning("AcBaseAction class - Authenticate() failed / Session expired. errorKey=" + errorObj.getKey());
				return errorKey;
			}
		} else if (!hasRequiredFeature(userInfo)) {
			MessageItem mi = new MessageItem("errors.functionality.permissiondenied");
			mi.addArgument(getRequiredFeature());
			request.setAttribute(ERRORMESSAGE_KEY, mi);
			errorKey = "error";

			logger.warning("does not have required feature");
		}

		loginHandler.commonUpdatesRequestSessionCookieObj(baseBean, response, true);

		request.setAttribute("requestURI", request.getRequestURI());
		StaticFuncs.setBrowserCacheResponseHeader(response, true);
		// An Expires date of 0, the epoch, marks the response as already stale.
		response.setDateHeader("Expires", 0);

		return errorKey;
	}

	/**
	 * Hook for subclasses. The base version accepts every user, so the permission-denied branch is
	 * only reachable when this is overridden.
	 */
	public boolean hasRequiredFeature(UserInfoBean userInfo) {
		return true;
	}

	/**
	 * Supplies the argument for the permission-denied message; the base class gives null.
	 */
	public String getRequiredFeature() {
		return null;
	}

	/**
	 * Key 6001 maps to the login forward after saving the original URL; every other key maps to
	 * error. The message is stored under ERRORMESSAGE_KEY in both cases.
	 */
	protected final String resolveErrorForward(HttpServletRequest request, MessageItem errorMessage) {
		String errorKey = "error";
		if (errorMessage.getKey().equals("6001")) {
			errorKey = "login";
			Utility.saveOriginalURL(request);
		}
		setErrorMessage(request, errorMessage);
		return errorKey;
	}

	/**
	 * A null forward name falls back to the mapping's input page. For portlets, a configured
	 * errorportlet forward overrides either choice with its own path.
	 */
	protected final ActionForward errorForward(HttpServletRequest request, String errorForwardName, ActionMapping mapping, MessageItem errorMessage, boolean isPortlet) {
		setErrorMessage(request, errorMessage);

		String forwardName = errorForwardName;
		if (forwardName == null) {
			forwardName = mapping.getInput();
		}

		if (isPortlet == true) {
			ActionForward errorPortletForward = mapping.findForward("errorportlet");
			if (errorPortletForward != null) {
				forwardName = errorPortletForward.getPath();
			}
		}

		ActionForward errorForward = new ActionForward(forwardName);

		return errorForward;
	}

	protected static void setErrorMessage(HttpServletRequest request, MessageItem errorMessage) {
		request.setAttribute(ERRORMESSAGE_KEY, errorMessage);
	}

	protected final String getRedirectUrl(AcRequestHandlerBean baseBean) {
		return prepareRedirect(baseBean, true);
	}

	/**
	 * Reads the redirect target and records it as request attributes. The new-window flag is
	 * always false on this path.
	 */
	protected final String prepareRedirect(AcRequestHandlerBean baseBean, boolean isForward) {
		String re = getRedirectParam(baseBean);
		setRedirectAttributes(baseBean.getRequest(), re, isForward, false);
		return re;
	}

	/**
	 * Nothing is set for a null or empty target, so targeturl is absent rather than blank.
	 */
	protected static void setRedirectAttributes(HttpServletRequest request, String re, boolean isForward, boolean isNewWindow) {
		if (re != null && re.length() > 0) {
			request.setAttribute("targeturl", re);
			request.setAttribute("isforward", isForward ? "true" : "false");
			request.setAttribute("__newWindow", isNewWindow ? "true" : "false");
		}
	}

	/**
	 * __redirect wins; redirect is read only when __redirect is missing or blank after trimming.
	 * The result may still be null.
	 */
	protected static String getRedirectParam(AcRequestHandlerBean baseBean) {
		String re = baseBean.getParameter("__redirect");
		if (re == null || re.trim().length() <= 0) {
			re = baseBean.getParameter("redirect");
		}
		return re;
	}

	/**
	 * Writes the failed login details and the request URI, with the query string appended when
	 * present, through StaticFuncs.dbgln.
	 */
	public void dbgLogAuthFailed(AcRequestHandlerBean baseBean, String userName, String serveurl, String volume) {
		StringBuffer sb = new StringBuffer(baseBean.getRequest().getRequestURI());
		if (baseBean.getRequest().getQueryString() != null) {
			sb.append("?").append(baseBean.getRequest().getQueryString());
		}

		StaticFuncs.dbgln("Login Operation Failed: userid=" + userName + ", serverurl=" + serveurl + ", volume=" + volume);
		StaticFuncs.dbgln("Url= " + sb.toString());
	}

	/**
	 * Prefixes the message with the runtime subclass's simple name. For example,
	 * com.obvivio.activeportal.actions.AcBrowseFileAction becomes AcBrowseFileAction. The output
	 * goes to standard out.
	 */
	public void dbg(String msg) {
		String className = getClass().getName();
		int ind = className.lastIndexOf('.');
		if (ind >= 0) {
			className = className.substring(ind + 1);
		}
		System.out.println(className + "\t" + msg);
	}

	/**
	 * Drops login related parameters from the url's query and replaces the
	 * locale and timezone values when given.
	 */
	protected static String filterUrlParams(String url, String locale, String timezone) {
		// Example: page.do?userid=a&locale=en&x=1 with locale fr_FR gives page.do?locale= plus the
		// encoded fr_FR, then &x=1. The dropped userid leaves no stray separator. If every
		// parameter is dropped, the result ends in a bare ?. A url with no text after a ? is
		// returned unchanged. With two ? only the text up to the second is kept.
		StringTokenizer tk1 = new StringTokenizer(url, "?");
		StringBuffer sb = new StringBuffer();
		if (tk1.hasMoreTokens()) {
			sb.append(tk1.nextToken());
		}

		if (tk1.hasMoreTokens()) {
			String paramPart = tk1.nextToken();
			sb.append("?");

			boolean firstParam = true;
			for (StringTokenizer tk2 = new StringTokenizer(paramPart, "&"); tk2.hasMoreTokens();) {
				String paramEntry = tk2.nextToken();

				int keylen = paramEntry.indexOf("=");
				if (-1 == keylen) {
					keylen = paramEntry.length();
				}

				String key = paramEntry.substring(0, keylen);
				if (key.equalsIgnoreCase("serverurl") || key.equalsIgnoreCase("repositorytype") || key.equalsIgnoreCase("iportalid") || key.equalsIgnoreCase("userid") || "__vp".equalsIgnoreCase(key)) {
					continue;
				}
				// Locale and timezone are only replaced when already present in the query; they
				// are never added.
				if (key.equalsIgnoreCase("locale")) {
					if (locale != null && locale.length() > 0) {
						paramEntry = "locale=" + StaticFuncs.encode(locale);
					}
				}
				if (key.equalsIgnoreCase("timezone")) {
					if (timezone != null && timezone.length() > 0) {
						paramEntry = "timezone=" + StaticFuncs.encode(timezone);
					}
				}

				if (!firstParam) {
					paramEntry = "&" + paramEntry;
				} else {
					firstParam = false;
				}

				sb.append(paramEntry);
			}

			return sb.toString();
		}

		return url;
	}

	/**
	 * fromDashboard is true only when the parameter parses as true; an absent parameter means
	 * false. Dashboard requests take common parameters from getCommonParam on the request bean,
	 * while others take them from the session user's configuration.
	 */
	protected final ActionForward findForwardFromDashboard(AcRequestHandlerBean baseBean, ActionMapping mapping, String op, String accessInfo) {
		String tmp = baseBean.getParameter("fromDashboard");
		boolean fromDashboard = tmp == null ? false : Boolean.parseBoolean(tmp);
		return resolveForward(baseBean, mapping, op, accessInfo, fromDashboard);
	}

	/**
	 * op selects a configured forward, with the mapping's input path as fallback. Without a
	 * request bean, the found forward is returned as is, or one is built from the input path.
	 * Otherwise, configuration and access parameters are appended through
	 * appendRequiredDataToBasePath, and a new forward keeps only the original's redirect flag.
	 */
	private static ActionForward resolveForward(AcRequestHandlerBean baseBean, ActionMapping mapping, String op, String accessInfo, boolean fromDashboard) {
		ActionForward afwd = null;
		if (op != null && op.length() > 0) {
			afwd = mapping.findForward(op);
		}

		String path = afwd == null ? mapping.getInput() : afwd.getPath();
		if (null == baseBean) {
			if (afwd == null && path != null && path.length() > 0) {
				afwd = new ActionForward(path);
			}
			return afwd;
		}

		String cfgParm = null;

		if (fromDashboard) {
			cfgParm = com.obvivio.iportal.utils.Utility.getCommonParam(baseBean);
		} else {
			UserInfoBean userInfo = baseBean.getUserInfoBeanFromSession();
			cfgParm = com.obvivio.iportal.utils.Utility.getCommonConfigureParam(userInfo).toString();
		}

		if (cfgParm != null && cfgParm.length() > 0) {
			path = StaticFuncs.appendRequiredDataToBasePath(path) + cfgParm;
		}

		if (accessInfo != null && accessInfo.length() > 0) {
			path = StaticFuncs.appendRequiredDataToBasePath(path) + accessInfo;
		}

		ActionForward afwdold2 = afwd;
		// A new forward is built instead of calling setPath on the configured one, because Struts
		// freezes configured forwards, so changing them would fail.
		afwd = new ActionForward();
		afwd.setPath(path);

		if (afwdold2 != null) {
			afwd.setRedirect(afwdold2.getRedirect());
		}

		return afwd;
	}

	/**
	 * Same as findForwardFromDashboard with fromDashboard forced to true, so common parameters
	 * always come from the request bean.
	 */
	protected final ActionForward findForwardWithCommonParams(AcRequestHandlerBean baseBean, ActionMapping mapping, String op, String accessInfo) {
		return resolveForward(baseBean, mapping, op, accessInfo, true);
	}
}
