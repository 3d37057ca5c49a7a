package com.obvivio.reportcast.utils;

import org.w3c.dom.Document;

/**
 * The body of a SOAP request: the request's XML document.
 */
public class SoapBody {

	private Document content;

	public void setContent(Document content) {
		this.content = content;
	}

	/**
	 * A missing body or null content leaves the SOAP Body element empty.
	 */
	Document getContent() {
		return content;
	}
}
