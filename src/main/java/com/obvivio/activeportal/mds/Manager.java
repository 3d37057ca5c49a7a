package com.obvivio.activeportal.mds;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Keeps, per report server URL, whether the last call to it failed to connect and since when, and
 * logs each change.
 */
public class Manager {

	private static transient Logger logger = Logger.getLogger(Manager.class.getName());

	private static final Manager instance = new Manager();

	private final Map<String, Long> failures = new ConcurrentHashMap<String, Long>();

	public static Manager getInstance() {
		return instance;
	}

	public void setFailure(String serverURL, boolean failed) {
		// Calls without a URL are ignored.
		if (serverURL == null) {
			return;
		}
		if (failed) {
			// put returns the earlier time, so only the first failure of a run logs, and later
			// ones move the time forward.
			if (failures.put(serverURL, Long.valueOf(System.currentTimeMillis())) == null) {
				logger.warning("Report server unreachable: " + serverURL);
			}
		} else if (failures.remove(serverURL) != null) {
			logger.info("Report server reachable again: " + serverURL);
		}
	}
}
