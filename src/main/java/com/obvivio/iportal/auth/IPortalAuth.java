package com.obvivio.iportal.auth;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalRepository;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.repository.file.RepositoryFilePermissionException;

import javax.servlet.http.HttpSession;

/**
 * Finds the portal session of a request among those the HTTP session holds, and reads the web
 * application's settings.
 */
public class IPortalAuth {

	public static iPortalSession getiPortalSessionFromID(HttpRequestParamHandler handler, String sessionID) {
		// getSession(false), so a lookup never creates a session.
		HttpSession session = handler.getRequest().getSession(false);
		if (session == null) {
			return null;
		}
		IPortalInfoBean info = (IPortalInfoBean) session.getAttribute(IPortalConsts.PORTALINFOBEAN_KEY);
		return info == null ? null : info.getIPortalSession(sessionID);
	}

	/**
	 * The portal session the request names (parameter "iPortalID"), else the one of the session's
	 * current user, else the one of the user, repository and volume the request names; null when
	 * the user has not logged in.
	 *
	 * @throws RepositoryFilePermissionException when the request names a portal id that is not open
	 */
	public static iPortalSession authenticate(HttpRequestParamHandler handler) throws RepositoryFileException {
		String id = handler.getRequest().getParameter(IPortalConsts.IPORTAL_SESSION_ID_KEY);
		// An empty id counts as none. A named id that is not open is refused rather than falling
		// back to the session's user.
		if (id != null && id.length() > 0) {
			iPortalSession portalSession = getiPortalSessionFromID(handler, id);
			if (portalSession == null) {
				throw new RepositoryFilePermissionException("No portal session " + id);
			}
			return portalSession;
		}
		HttpSession session = handler.getRequest().getSession(false);
		UserInfoBean userInfo = session == null ? null : (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
		// Once the session's user has a portal id, that id alone decides. A missing portal session
		// then gives null, not the next fallback.
		if (userInfo != null && userInfo.getIportalid() != null) {
			return getiPortalSessionFromID(handler, userInfo.getIportalid());
		}
		String user = handler.getUserid();
		if (user == null) {
			return null;
		}
		// The id is derived from the five values the handler reads, each taken from the request
		// before the session or defaults.
		return getiPortalSessionFromID(handler, iPortalRepository.generateSessionID(handler.getRepositoryType(), user,
				handler.getiServerURL(), handler.getVolumeName(), handler.getVolumeProfile()));
	}

	/** A context parameter of web.xml; null when it is not set. */
	public static String getFromWebDotXml(HttpRequestParamHandler handler, String name) {
		// getSession() here creates a session when the request has none, unlike the lookups above.
		return handler.getRequest().getSession().getServletContext().getInitParameter(name);
	}
}
