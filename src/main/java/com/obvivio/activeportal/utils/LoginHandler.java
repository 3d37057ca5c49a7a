package com.obvivio.activeportal.utils;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.GetUserPreferenceSSIAdapter;
import com.obvivio.activeportal.mds.Manager;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.reportcast.utils.CookieHandlerBean;
import com.obvivio.reportcast.utils.IPortalFileTypeManager;
import com.obvivio.reportcast.utils.TimeZoneManager;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.axis.AxisFault;
import org.apache.struts.Globals;

/**
 * Logs users in to the portal and tells whether a request comes from a logged-in user.
 * <p>
 * A log-in opens a portal session (iPortalSession, kept in the session's IPortalInfoBean,
 * "acportalinfobean") and fills the session's UserInfoBean ("userinfobean") with the user, server,
 * volume, repository type and portal id. On the report server ("Enterprise") the user logs in to
 * the volume through the SOAP Login operation and the server's AuthId is kept. On the local
 * repository, when web.xml's STANDALONE_REPOSITORY_FILE_AUTHENTICATION names a users file
 * (properties "user=password", relative to STANDALONE_REPOSITORY_PATH unless absolute), the user
 * and password must match one of its lines; without it any user name is accepted. A missing user
 * name logs in as STANDALONE_ANONYMOUS_USERNAME ("anonymous" by default) when
 * STANDALONE_ALLOW_ANONYMOUS is "true" (local repository only). In a single sign-on session the
 * user that the identity provider asserted (session attribute "ssiAuthResponse") logs in, whatever
 * user the request names. Each log-in reads the user's saved settings and starts one usage record
 * (ActivityLogThread).
 * </p>
 */
public class LoginHandler {

	private static transient Logger logger = Logger.getLogger(LoginHandler.class.getName());

	/**
	 * Cookie lifetime in seconds: 365 days × 86,400 = 31,536,000.
	 */
	private static final int ONE_YEAR = 31536000;

	public MessageItem authenticate(AcRequestHandlerBean requestHandler, boolean isLogin) {
		// Without the portal id check, a stale iPortalID in the request does not stop the log-in.
		return authenticate(requestHandler, isLogin, false);
	}

	/**
	 * With isLogin (the log-in form's post) the request's user and password log in. Otherwise the
	 * session's portal session stands, unless the request names another user ("userid") or asks
	 * for "forcelogin=true": then the request's credentials log in. checkIPortalID: a portal id
	 * ("iPortalID") that the request names must be open.
	 *
	 * @return null when the request's user is logged in, else the reason
	 */
	public MessageItem authenticate(AcRequestHandlerBean requestHandler, boolean isLogin, boolean checkIPortalID) {
		UserInfoBean userInfo = requestHandler.getUserInfoBeanFromSession();
		HttpRequestParamHandler paramHandler = new HttpRequestParamHandler(requestHandler);
		String id = requestHandler.getParameterFromHttpRequest(IPortalConsts.IPORTAL_SESSION_ID_KEY, null);
		// Only a portal id that the request names is checked; with none the check passes.
		if (checkIPortalID && id != null && IPortalAuth.getiPortalSessionFromID(paramHandler, id) == null) {
			return error("ERROR_BAD_IPORTALID", userInfo, id);
		}
		Object asserted = requestHandler.getRequest().getSession().getAttribute("ssiAuthResponse");
		// The assertion's string form is the user name. The request's userid is trimmed and empty
		// when absent, so userid is never null below.
		String userid = asserted != null ? asserted.toString()
				: requestHandler.getParameterFromHttpRequest(IPortalConsts.HTTP_REQ_PARAM_USERID, "").trim();
		iPortalSession current = getiPortalSession(requestHandler);
		boolean force = "true".equalsIgnoreCase(requestHandler.getParameterFromHttpRequest(IPortalConsts.HTTP_REQ_PARAM_FORCELOGIN, null));
		// A blank userid, or the current user's name in another case ("Bob" for "bob"), keeps the
		// current portal session without a new log-in.
		if (!isLogin && !force && current != null && (userid.length() == 0 || userid.equalsIgnoreCase(current.getUserName()))) {
			return null;
		}
		return login(requestHandler, paramHandler, userInfo, userid, isLogin);
	}

	private MessageItem login(AcRequestHandlerBean requestHandler, HttpRequestParamHandler paramHandler,
			UserInfoBean userInfo, String userid, boolean isLogin) {
		String repositoryType = requestHandler.getGenericParameter(IPortalConsts.HTTP_REQ_PARAM_REPOSITORY_TYPE,
				com.obvivio.iportal.utils.Utility.getDefaultRepositoryType());
		String serverUrl = requestHandler.getParameter("serverurl");
		String volume = requestHandler.getParameter(IPortalConsts.HTTP_REQ_PARAM_VOLUME);
		String volumeProfile = requestHandler.getParameterFromHttpRequest(IPortalConsts.VOLUME_PROFILE, null);
		String password = requestHandler.getParameterFromHttpRequest(IPortalConsts.HTTP_REQ_PARAM_PASSWORD, "");
		// Any other repository type, a misspelt one included, goes the local repository's way.
		boolean enterprise = "Enterprise".equalsIgnoreCase(repositoryType);
		boolean anonymous = userid.length() == 0;
		if (anonymous) {
			// Anonymous access is refused on the report server whatever web.xml says. The message
			// tells a posted form apart from a lapsed session.
			if (enterprise || !"true".equalsIgnoreCase(setting(paramHandler, IPortalConsts.WEBXML_STANDALONE_ALLOW_ANONYMOUS))) {
				return error(isLogin ? "ERRMSG_LOGIN_FAILED" : "ERRMSG_SESSION_EXPIRED", userInfo, null);
			}
			String anonymousName = setting(paramHandler, IPortalConsts.WEBXML_STANDALONE_ANONYMOUS_USERNAME);
			userid = anonymousName != null ? anonymousName : "anonymous";
		}

		// The portal session joins the IPortalInfoBean only after the log-in succeeds, so a failed
		// attempt leaves the current one in place.
		iPortalSession portalSession = new iPortalSession(repositoryType, userid, password, serverUrl, volume, volumeProfile);
		String authId;
		if (enterprise) {
			try {
				authId = portalSession.loginToServer(userid, password).getAuthId();
				// A successful log-in clears the server's failure mark.
				Manager.getInstance().setFailure(serverUrl, false);
			} catch (RemoteException e) {
				AxisFault fault = AxisFault.makeFault(e);
				// Only an I/O cause marks the server as failing; a refused log-in does not.
				if (fault.detail instanceof IOException) {
					Manager.getInstance().setFailure(serverUrl, true);
				}
				logger.warning("Log-in of " + userid + " to " + serverUrl + " failed: " + fault.getFaultString());
				return new MessageItem(fault, userInfo.getLocale());
			}
		} else {
			// The anonymous user is not looked up in the users file.
			if (!anonymous && !isLocalUserAccepted(paramHandler, userid, password)) {
				logger.warning("Local repository log-in refused for " + userid);
				return error("ERRMSG_LOGIN_FAILED", userInfo, userid);
			}
			// The local repository has no server, so a random UUID is the AuthId, different on
			// every log-in.
			authId = UUID.randomUUID().toString();
		}
		portalSession.setAuthId(authId);

		HttpSession session = requestHandler.getRequest().getSession();
		IPortalInfoBean info = (IPortalInfoBean) session.getAttribute(IPortalConsts.PORTALINFOBEAN_KEY);
		if (info == null) {
			info = new IPortalInfoBean();
			session.setAttribute(IPortalConsts.PORTALINFOBEAN_KEY, info);
		}
		info.addIPortalSession(portalSession);
		// A UserInfoBean that already holds another portal id gets replaced. The new bean keeps
		// only locale, time zone and default user name, so nothing else of the earlier log-in
		// carries over. It goes into both the session and the request handler, so the rest of this
		// request sees the same bean.
		if (userInfo.getIportalid() != null && !userInfo.getIportalid().equals(portalSession.getSessionID())) {
			UserInfoBean fresh = new UserInfoBean();
			fresh.setAcLocale(userInfo.getAcLocale());
			fresh.setTimezone(userInfo.getTimezone());
			fresh.setDefaultUserName(userInfo.getDefaultUserName());
			userInfo = fresh;
			session.setAttribute(IPortalConsts.USERINFOBEAN_KEY, fresh);
			requestHandler.setCurrentUserInfoBean(fresh);
		}
		userInfo.setUserid(userid);
		userInfo.setPassword(password);
		userInfo.setAuthid(authId);
		userInfo.setServerurl(serverUrl);
		userInfo.setVolume(volume);
		userInfo.setRepositoryType(repositoryType);
		userInfo.setVolumeProfile(volumeProfile);
		userInfo.setIportalid(portalSession.getSessionID());
		if (!enterprise) {
			String home = setting(paramHandler, IPortalConsts.WEBXML_STANDALONE_HOME_FOLDER);
			// "/home" or "/home/" with user bob gives "/home/bob"; without the setting the home
			// folder is "".
			userInfo.setHomefolder(home == null ? "" : home + (home.endsWith("/") ? "" : "/") + userid);
		}
		session.setAttribute("serverURL", serverUrl);
		session.setAttribute(IPortalConsts.HTTP_REQ_PARAM_VOLUME, volume);
		// Must come after the UserInfoBean is filled: the preference request uses its user id,
		// volume and AuthId.
		readUserSettings(requestHandler, userInfo, enterprise);
		// The usage record runs on its own thread so the log-in does not wait for it.
		new Thread(new ActivityLogThread((String) session.getAttribute("activationCode"), requestHandler.getRequest().getRequestURI(),
				"login")).start();
		return null;
	}

	/**
	 * The settings that the options page and the profile save as the user's preferences (skin, view,
	 * locale, timezone, dashboardTemplateType, dashboardTemplatePath; on the report server only)
	 * become the session's. Without a saved skin, the user has the default skin of the skin
	 * configuration.
	 */
	private static void readUserSettings(AcRequestHandlerBean requestHandler, UserInfoBean userInfo, boolean enterprise) {
		// Stays empty on the local repository, so only defaults apply there.
		Map<String, String> saved = new HashMap<String, String>();
		if (enterprise) {
			GetUserPreference request = new GetUserPreference();
			request.setUserName(userInfo.getUserid());
			request.setPreferenceNameList(new ArrayOfString(new String[] { "skin", "view", "locale", "timezone",
					"dashboardTemplateType", "dashboardTemplatePath" }));
			GetUserPreferenceSSIAdapter adapter = new GetUserPreferenceSSIAdapter();
			adapter.setVolume(userInfo.getVolume());
			adapter.setAuthId(userInfo.getAuthid());
			adapter.setUserPrefrenceRequest(request);
			adapter.setParameterHandler(requestHandler);
			GetUserPreferenceResponse response = (GetUserPreferenceResponse) adapter.execute();
			if (response != null && response.getPreference() != null) {
				for (NameValuePair pair : response.getPreference().getNameValuePair()) {
					saved.put(pair.getName(), pair.getValue());
				}
			}
		}
		String skin = saved.get("skin");
		userInfo.setSkinName(skin != null ? skin : SkinManagerEx.getInstance(requestHandler.getRequest()).getDefaultSkin().getName());
		// View and dashboard settings are overwritten even when nothing was saved, while a missing
		// locale keeps the session's.
		userInfo.setView(saved.get("view"));
		if (saved.get("locale") != null) {
			userInfo.setAcLocale(LocaleManager.instance().getLocale(saved.get("locale")));
		}
		AcTimeZone zone = TimeZoneManager.instance().getTimeZone(saved.get("timezone"));
		// When the manager gives no zone, the session's time zone stays.
		if (zone != null) {
			userInfo.setTimezone(zone);
		}
		userInfo.getProfile().setDashboardTemplateType(saved.get("dashboardTemplateType"));
		userInfo.getProfile().setDashboardTemplatePath(saved.get("dashboardTemplatePath"));
	}

	/**
	 * True without a users file and false when the file cannot be read. Otherwise the user name is
	 * looked up as written, case-sensitively, and the password must match exactly.
	 */
	private static boolean isLocalUserAccepted(HttpRequestParamHandler paramHandler, String userid, String password) {
		String usersFile = setting(paramHandler, IPortalConsts.WEBXML_STANDALONE_REPOSITORY_FILE_AUTHENTICATION);
		if (usersFile == null) {
			return true;
		}
		File file = new File(usersFile);
		if (!file.isAbsolute()) {
			// A relative name is resolved against STANDALONE_REPOSITORY_PATH.
			file = new File(setting(paramHandler, IPortalConsts.WEBXML_STANDALONE_REPOSITORY_PATH), usersFile);
		}
		Properties users = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				users.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.severe("Cannot read the users file " + file + ": " + e.getMessage());
			return false;
		}
		String expected = users.getProperty(userid);
		return expected != null && expected.equals(password);
	}

	private static String setting(HttpRequestParamHandler paramHandler, String name) {
		String value = IPortalAuth.getFromWebDotXml(paramHandler, name);
		// A blank setting counts as unset; values come back trimmed.
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	/**
	 * When given, argument is the message's single argument, such as the user or the portal id.
	 */
	private static MessageItem error(String key, UserInfoBean userInfo, String argument) {
		MessageItem item = new MessageItem(key);
		item.setLocale(userInfo.getLocale());
		if (argument != null) {
			item.addArgument(argument);
		}
		return item;
	}

	/**
	 * Brings the session's UserInfoBean up to date with the request: the locale and time zone it
	 * names, its browser, and the Struts locale. Before log-in (authenticated false) a skin kept in
	 * a cookie becomes the session's; after it, the locale and time zone are kept in cookies for
	 * the next visit, and the request gets the repository's file types (attribute fileTypeList).
	 */
	public void commonUpdatesRequestSessionCookieObj(AcRequestHandlerBean requestHandler, HttpServletResponse response,
			boolean authenticated) {
		HttpServletRequest request = requestHandler.getRequest();
		UserInfoBean userInfo = requestHandler.getUserInfoBeanFromSession();
		String locale = requestHandler.getParameterFromHttpRequest(IPortalConsts.REQ_PARAM_LOCALE, null);
		// An empty locale parameter keeps the session's locale.
		if (locale != null && locale.length() > 0) {
			userInfo.setAcLocale(LocaleManager.instance().getLocale(locale));
		}
		AcTimeZone zone = TimeZoneManager.instance().getTimeZone(requestHandler.getParameterFromHttpRequest("timezone", null));
		if (zone != null) {
			userInfo.setTimezone(zone);
		}
		if (!authenticated) {
			String skin = requestHandler.getGenericParameter("skin", null);
			if (skin != null && skin.length() > 0) {
				userInfo.setSkinName(skin);
			}
		}
		userInfo.getUserAgent().setRequest(request);
		// Struts takes its locale from this session attribute, so its message lookups follow the
		// user's locale.
		request.getSession().setAttribute(Globals.LOCALE_KEY, userInfo.getLocale());
		if (authenticated) {
			// the file types of the user's repository, for the actions and pages of this request
			request.setAttribute("fileTypeList", IPortalFileTypeManager.instance().getRepositoryFileTypes(userInfo.getRepositoryType(),
					userInfo.getAcLocale(), userInfo.getServerurl(), userInfo.getVolume(), userInfo.getAuthid(), false));
		}
		// Cookies are set only when there is a response to carry them.
		if (authenticated && response != null) {
			CookieHandlerBean.createCookie(request, response, IPortalConsts.REQ_PARAM_LOCALE, userInfo.getAcLocale().getID(), ONE_YEAR);
			CookieHandlerBean.createCookie(request, response, "timezone", userInfo.getTimezone().getID(), ONE_YEAR);
		}
	}

	/** The portal session of the session's current user; null before log-in. */
	public iPortalSession getiPortalSession(AcRequestHandlerBean requestHandler) {
		UserInfoBean userInfo = requestHandler.getUserInfoBeanFromSession();
		return IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(requestHandler), userInfo.getIportalid());
	}
}
