package com.obvivio.iportal;

import com.obvivio.iportal.session.iPortalSession;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The portal sessions of one HTTP session (session attribute "acportalinfobean"): one per volume
 * profile the user logged in to, by session id (the "iportalid").
 */
public class IPortalInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps the order of adding. Adding a session under an id already held replaces
	 * the earlier session.
	 */
	private final Map<String, iPortalSession> sessions = new LinkedHashMap<String, iPortalSession>();

	public synchronized void addIPortalSession(iPortalSession session) {
		sessions.put(session.getSessionID(), session);
	}

	public synchronized iPortalSession getIPortalSession(String sessionID) {
		return sessionID == null ? null : sessions.get(sessionID);
	}

	/**
	 * Ends the portal session with the given id; without an id, those on the given volume profile
	 * and volume.
	 */
	public synchronized void removeVolumeProfile(String volumeProfile, String volume, String iPortalID) {
		// With an id, the profile and volume are ignored.
		if (iPortalID != null) {
			sessions.remove(iPortalID);
			return;
		}
		for (Iterator<iPortalSession> it = sessions.values().iterator(); it.hasNext();) {
			iPortalSession session = it.next();
			// Profile and volume match ignoring case, and null matches only null. Entries are
			// dropped through the iterator while the loop runs.
			if (same(volumeProfile, session.getVolumeProfile()) && same(volume, session.getVolume())) {
				it.remove();
			}
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public synchronized int size() {
		return sessions.size();
	}
}
