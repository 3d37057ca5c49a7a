package com.obvivio.reportservice;

import com.obvivio.iportal.session.iPortalSession;

/**
 * The portal session a report service call runs in.
 */
public class SessionInfo {

	/**
	 * May be null; isEnterprise then answers false.
	 */
	private final iPortalSession session;

	public SessionInfo(iPortalSession session) {
		this.session = session;
	}

	public iPortalSession getiPortalSession() {
		return session;
	}

	/** False without a session: the call works on the local repository. */
	public boolean isEnterprise() {
		// Both conditions are needed: a session alone does not mean a server.
		return session != null && session.isEnterprise();
	}
}
