package com.obvivio.reportcast.utils;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.AcLocale;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.iportal.common.IPortalConsts;

/**
 * Reads the parameters of one request for actions and servlets.
 * <p>
 * getGenericParameter(name, dflt) looks in this order: the request's parameter (exact name, then
 * any case), the session (a session attribute of that name, any case; then the log-in values kept
 * in the session's UserInfoBean: serverurl, volume, authid, userid, repositorytype, iportalid,
 * locale, timezone), a cookie of that name, and last dflt. getParameter(name) is the same with the
 * deployment default as dflt (web.xml's SERVER_DEFAULT, DEFAULT_VOLUME, DEFAULT_LOCALE and
 * DEFAULT_TIMEZONE for serverurl, volume, locale and timezone; none for other names).
 * getParameterFromHttpRequest reads the request only.
 * </p>
 */
public class AcRequestHandlerBean {

	private HttpServletRequest request;
	private HttpServletResponse response;
	private UserInfoBean currentUserInfoBean;

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/** Drops what the bean keeps of the session; the request stays, as actions pick their forward after releasing. */
	public void release() {
		response = null;
		// The current bean is dropped, so later lookups read the session's bean again.
		currentUserInfoBean = null;
	}

	public void setAttribute(String name, Object value) {
		request.setAttribute(name, value);
	}

	public static String getSecurityManagerClassName() {
		return StaticFuncs.getSetting("SECURITY_ADAPTER_CLASS", "");
	}

	public String getParameterFromHttpRequest(String name, String dflt) {
		// Request only, with the exact name. An empty value is returned as "", not as dflt.
		String value = request.getParameter(name);
		return value != null ? value : dflt;
	}

	public String getParameter(String name) {
		// For example, getParameter("Volume") with nothing set anywhere gives the default volume,
		// while getParameter("userid") gives null.
		return getGenericParameter(name, getDefault(name));
	}

	public boolean getBooleanParameter(String name) {
		// Unset, or any text but "true" (any case), gives false.
		return Boolean.valueOf(getParameter(name)).booleanValue();
	}

	public String getGenericParameter(String name, String dflt) {
		String value = fromRequest(name);
		if (value == null) {
			value = fromSession(name);
		}
		if (value == null) {
			value = fromCookie(name);
		}
		// dflt is used only when all three sources lack the name; an empty string found earlier
		// wins.
		return value != null ? value : dflt;
	}

	public String[] getParameterNames() {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			names.add((String) e.nextElement());
		}
		// Only the request's names are listed; session and cookie values are not.
		return names.toArray(new String[names.size()]);
	}

	public String[] getParameterValues(String name) {
		return request.getParameterValues(name);
	}

	private static String getDefault(String name) {
		// The name is matched in any case, so "ServerURL" also gets the server default.
		String key = name.toLowerCase();
		if (key.equals("serverurl")) {
			return StaticFuncs.getDefaultServerUrl();
		} else if (key.equals("volume")) {
			return StaticFuncs.getDefaultVolume();
		} else if (key.equals("locale")) {
			return LocaleManager.instance().getDefaultLocale().getID();
		} else if (key.equals("timezone")) {
			return TimeZoneManager.instance().getDefaultTimeZone().getID();
		}
		return null;
	}

	private String fromRequest(String name) {
		// The exact name wins. Otherwise the first name, in the request's enumeration order, that
		// matches in any case is used.
		String value = request.getParameter(name);
		for (Enumeration e = request.getParameterNames(); value == null && e.hasMoreElements();) {
			String n = (String) e.nextElement();
			if (n.equalsIgnoreCase(name)) {
				value = request.getParameter(n);
			}
		}
		return value;
	}

	private String fromSession(String name) {
		// Reading a parameter never creates a session.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			Object value = session.getAttribute(n);
			// Only String attributes count; an attribute of another type with that name is
			// skipped.
			if (n.equalsIgnoreCase(name) && value instanceof String) {
				return (String) value;
			}
		}
		// The current bean is preferred over the session's, so a bean set for another portal
		// log-in answers here.
		UserInfoBean bean = currentUserInfoBean != null ? currentUserInfoBean : (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
		if (bean == null) {
			return null;
		}
		String key = name.toLowerCase();
		if (key.equals("serverurl")) {
			return bean.getServerurl();
		} else if (key.equals("volume")) {
			return bean.getVolume();
		} else if (key.equals("authid")) {
			return bean.getAuthid();
		} else if (key.equals("userid")) {
			return bean.getUserid();
		} else if (key.equals("repositorytype")) {
			return bean.getRepositoryType();
		} else if (key.equals("iportalid")) {
			return bean.getIportalid();
		} else if (key.equals("locale")) {
			// Locale and time zone are returned as their ids.
			return bean.getAcLocale() == null ? null : bean.getAcLocale().getID();
		} else if (key.equals("timezone")) {
			return bean.getTimezone() == null ? null : bean.getTimezone().getID();
		}
		return null;
	}

	private String fromCookie(String name) {
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if (cookies[i].getName().equalsIgnoreCase(name)) {
				// createCookie stores values encoded; they are decoded here.
				return StaticFuncs.decode(cookies[i].getValue());
			}
		}
		return null;
	}

	/**
	 * The locale the "locale" parameter names (request, session, cookie; the default locale when it
	 * names none available); without one, the browser's language if the request states it, else the
	 * default locale.
	 */
	public AcLocale getAcLocale() {
		LocaleManager manager = LocaleManager.instance();
		String id = getGenericParameter("locale", null);
		// A locale id from any source wins over the browser's Accept-Language.
		if (id != null) {
			return manager.getLocale(id);
		}
		// The header check is needed because getLocale returns the server's default locale when
		// Accept-Language is missing.
		return request.getHeader("Accept-Language") != null ? manager.getLocale(request.getLocale()) : manager.getDefaultLocale();
	}

	/**
	 * The "timezone" parameter (request, session, cookie) when it names a known time zone (id or
	 * name), else the default time zone.
	 */
	public AcTimeZone getAcTimeZone() {
		AcTimeZone zone = TimeZoneManager.instance().getTimeZone(getGenericParameter("timezone", null));
		// A missing or unknown id falls back to the default time zone.
		return zone != null ? zone : TimeZoneManager.instance().getDefaultTimeZone();
	}

	public Locale getJavaLocale() {
		return getAcLocale().getJavaLocale();
	}

	public String getJavaLocaleId() {
		return getAcLocale().getID();
	}

	// ---- user info beans: the session keeps one per portal log-in ----

	public UserInfoBean getCurrentUserInfoBean() {
		return currentUserInfoBean;
	}

	public void setCurrentUserInfoBean(UserInfoBean bean) {
		currentUserInfoBean = bean;
	}

	/**
	 * The current bean; else the session's (which becomes current); else a new bean with the
	 * request's locale and time zone, kept in the session.
	 */
	public UserInfoBean getUserInfoBeanFromSession() {
		if (currentUserInfoBean == null) {
			// Unlike the parameter lookups, this creates the session when there is none.
			HttpSession session = request.getSession(true);
			UserInfoBean bean = (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
			if (bean == null) {
				bean = new UserInfoBean();
				// A new bean starts with the locale and time zone found by the usual request,
				// session, cookie order.
				bean.setAcLocale(getAcLocale());
				bean.setTimezone(getAcTimeZone());
				session.setAttribute(IPortalConsts.USERINFOBEAN_KEY, bean);
			}
			currentUserInfoBean = bean;
		}
		return currentUserInfoBean;
	}

	/**
	 * The session's bean of the portal session id, or null.
	 */
	public UserInfoBean findUserInfoBean(String iportalId) {
		HttpSession session = request.getSession(false);
		// Without a session or an id there is nothing to search, and no session is created.
		if (session == null || iportalId == null) {
			return null;
		}
		for (Enumeration e = session.getAttributeNames(); e.hasMoreElements();) {
			Object value = session.getAttribute((String) e.nextElement());
			// Any UserInfoBean attribute counts, whatever its key; the first one in enumeration
			// order wins.
			if (value instanceof UserInfoBean && iportalId.equals(((UserInfoBean) value).getIportalid())) {
				return (UserInfoBean) value;
			}
		}
		return null;
	}

	/**
	 * The current bean, else the bean of the request's iPortalID, else the session's bean; null
	 * when there is none (no new bean is made).
	 */
	public UserInfoBean findBestMatchUserInfoBean() {
		if (currentUserInfoBean != null) {
			return currentUserInfoBean;
		}
		// The iPortalID is read from the request only (any case), not from the session or cookies.
		UserInfoBean bean = findUserInfoBean(fromRequest(IPortalConsts.IPORTAL_SESSION_ID_KEY));
		// Looking for a bean never creates a session.
		HttpSession session = request.getSession(false);
		if (bean == null && session != null) {
			bean = (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
		}
		return bean;
	}
}
