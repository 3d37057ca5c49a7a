package com.obvivio.reportcast.upload;

import com.obvivio.reportcast.dstruct.ErrorObject;
import com.obvivio.reportcast.utils.HttpResponse;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the report server's SOAP reply to a hand-built request: a fault becomes the error
 * (message from faultstring, code from the detail's ErrorCode), else the first body element
 * goes to read.
 */
abstract class SoapResponseParser {

	private ErrorObject error;

	public void processResponse(HttpResponse response) throws IOException {
		Element body;
		InputStream in = response.getInputStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// No entity expansion and no DOCTYPE. A reply that declares one fails to parse and
			// becomes the error below.
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Body is found in any namespace and at any depth.
			body = firstElement(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
		} catch (Exception e) {
			error = new ErrorObject();
			error.setProperty("message", "The server's reply cannot be read (status " + response.getStatus() + ")");
			error.setClientException(e);
			return;
		} finally {
			// The stream is closed on every path, including the failure above.
			in.close();
		}
		// Text and whitespace before the first child element are skipped.
		Element content = body == null ? null : firstChild(body);
		// A missing or empty Body is reported as an error, just like a Fault.
		if (content == null || "Fault".equals(content.getLocalName())) {
			error = new ErrorObject();
			error.setProperty("message", content == null ? "The server's reply is empty" : text(content, "faultstring"));
			// A Fault without an ErrorCode gives a null code.
			error.setProperty("errorcode", content == null ? null : text(content, "ErrorCode"));
			return;
		}
		read(content);
	}

	/** Reads a successful reply's content element. */
	protected abstract void read(Element content);

	/**
	 * Null after a good reply, and also before processResponse has run.
	 */
	public ErrorObject getError() {
		return error;
	}

	/** The text of the first descendant of that local name, or null. */
	static String text(Element element, String localName) {
		Element found = firstElement(element, localName);
		// The text is trimmed; an element that is present but empty gives "".
		return found == null ? null : found.getTextContent().trim();
	}

	private static Element firstElement(Element element, String localName) {
		NodeList list = element.getElementsByTagNameNS("*", localName);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	static Element firstChild(Element element) {
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
