package com.obvivio.iportal.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * What the portal does when the identity provider ends a user's single sign-on session: the
 * user's HTTP session, and with it every portal session it holds, is invalidated.
 */
public class SingleLogoutHandlerImpl {

	/** Returns true when there was a session to end. */
	public boolean logout(HttpServletRequest request) {
		// No session is created just to end it. A request without a session gives false.
		HttpSession session = request.getSession(false);
		if (session == null)
			return false;
		session.invalidate();
		return true;
	}
}
