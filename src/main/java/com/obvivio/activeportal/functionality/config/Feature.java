package com.obvivio.activeportal.functionality.config;

import java.io.Serializable;

/**
 * A feature of the functionality configuration: its id, the message key of its label, the link of
 * its page (context-relative, or an absolute http URL) and its small icon (context-relative, may be
 * null).
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so one instance can be handed to every caller and kept in a session
	 * unchanged.
	 */
	private final String id;
	private final String labelkey;
	private final String link;
	private final String smallIcon;

	public Feature(String id, String labelkey, String link, String smallIcon) {
		this.id = id;
		this.labelkey = labelkey;
		this.link = link;
		this.smallIcon = smallIcon;
	}

	public String getID() {
		return id;
	}

	public String getLabelkey() {
		return labelkey;
	}

	public String getLink() {
		return link;
	}

	public String getSmallIcon() {
		return smallIcon;
	}
}
