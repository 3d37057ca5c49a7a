package com.obvivio.reportcast.dstruct;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An item for a choice list on a page: named values such as "name" and "displayname".
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A key set twice keeps its last value; a key never set reads as null.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public void setProperty(String key, String value) {
		values.put(key, value);
	}

	public String getProperty(String key) {
		return values.get(key);
	}
}
