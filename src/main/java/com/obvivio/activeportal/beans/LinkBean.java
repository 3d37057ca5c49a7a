package com.obvivio.activeportal.beans;

import java.io.Serializable;

/**
 * One breadcrumb: a link and its label. A label that is already HTML is kept as it is
 * (encode false); others are to be HTML-encoded when shown.
 */
public class LinkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String link;
	private final String label;
	private final boolean encode;

	public LinkBean(String link, String label) {
		// Labels default to being encoded; only labels that are already HTML should use the
		// three-argument form with encode false.
		this(link, label, true);
	}

	public LinkBean(String link, String label, boolean encode) {
		this.link = link;
		this.label = label;
		this.encode = encode;
	}

	public String getLink() {
		return link;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEncode() {
		return encode;
	}
}
