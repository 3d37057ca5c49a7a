package com.obvivio.reportcast.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Resolves time zones by Java id (case ignored) or by long English name. The default time zone is
 * the DEFAULT_TIMEZONE context parameter, else the runtime's default.
 */
public class TimeZoneManager {

	private static final TimeZoneManager INSTANCE = new TimeZoneManager();

	public static TimeZoneManager instance() {
		return INSTANCE;
	}

	/**
	 * Returns null when the id or name is empty or unknown.
	 */
	public AcTimeZone getTimeZone(String idOrName) {
		if (idOrName == null || idOrName.trim().length() == 0) {
			return null;
		}
		String key = idOrName.trim();
		String[] ids = TimeZone.getAvailableIDs();
		// Ids are matched in a full pass before any display name is compared, so an exact id
		// always wins over a zone whose name happens to match.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equalsIgnoreCase(key)) {
				return new AcTimeZone(TimeZone.getTimeZone(ids[i]));
			}
		}
		for (int i = 0; i < ids.length; i++) {
			TimeZone zone = TimeZone.getTimeZone(ids[i]);
			// Only the long standard-time name in English is compared, such as "Pacific Standard
			// Time". Daylight names and the request locale are ignored. When several ids share a
			// name, the first in getAvailableIDs order wins.
			if (zone.getDisplayName(false, TimeZone.LONG, Locale.ENGLISH).equalsIgnoreCase(key)) {
				return new AcTimeZone(zone);
			}
		}
		return null;
	}

	public AcTimeZone getDefaultTimeZone() {
		// An empty, missing or unknown setting falls back to the runtime default rather than
		// returning null.
		AcTimeZone zone = getTimeZone(StaticFuncs.getSetting("DEFAULT_TIMEZONE", null));
		return zone != null ? zone : new AcTimeZone(TimeZone.getDefault());
	}
}
