package com.obvivio.iportal.session;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Names portal sessions: one user on one repository (type, server, volume, volume profile) has
 * one session id, the same each time it is asked for.
 */
public class iPortalRepository {

	public static String generateSessionID(String repositoryType, String userName, String serverUrl,
			String volume, String volumeProfile) {
		StringBuffer key = new StringBuffer();
		String[] parts = { repositoryType, userName, serverUrl, volume, volumeProfile };
		for (int i = 0; i < parts.length; i++) {
			// Each part is lower-cased and ends with a newline, so null and "" give the same id,
			// case never matters, and ("ab", "c") and ("a", "bc") give different keys.
			key.append(parts[i] == null ? "" : parts[i].toLowerCase()).append('\n');
		}
		try {
			// A name-based UUID of the UTF-8 key without its dashes: always 32 hex characters.
			return UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8")).toString().replace("-", "");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
