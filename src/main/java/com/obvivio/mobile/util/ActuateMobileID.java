package com.obvivio.mobile.util;

import java.util.UUID;

/** Identifiers of mobile subscriptions. */
public class ActuateMobileID {

	private ActuateMobileID() {
	}

	/** A new identifier, unique among all subscriptions. */
	public static String generateMobileID() {
		// The 32 hex digits of a random UUID, without hyphens.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
