package com.obvivio.reportcast.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The header entries of a SOAP request (AuthId, TargetVolume, Locale, ...), in order.
 */
public class SoapHeader {

	/**
	 * Keeps the order entries were added. Adding a name again replaces its value but keeps its
	 * first position.
	 */
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	public void addProperty(String name, String value) {
		properties.put(name, value);
	}

	Map<String, String> getProperties() {
		return properties;
	}
}
