/*
 * Builds a SOAP 1.1 request as text. Each non-null SoapHeader entry becomes an element in the
 * schemas namespace with HTML-escaped text, and the SoapBody's DOM document is serialized inside
 * Body. Set the header and body before calling createEnvelope; either may be left null, which
 * gives an empty Header or Body.
 */
package com.obvivio.reportcast.utils;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A SOAP 1.1 envelope of a header and a body, written out as text by createEnvelope.
 */
public class SoapEnvelope {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String SCHEMAS = com.obvivio.schemas.ActuateSoapBindingStub.NAMESPACE;

	private SoapHeader header;
	private SoapBody body;

	public void setHeader(SoapHeader header) {
		this.header = header;
	}

	public void setBody(SoapBody body) {
		this.body = body;
	}

	public String createEnvelope() throws TransformerException {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(SOAP_ENV).append("\">");
		if (header != null) {
			sb.append("<SOAP-ENV:Header>");
			for (Map.Entry<String, String> entry : header.getProperties().entrySet()) {
				// Entries with a null value are skipped, so no empty element is sent.
				if (entry.getValue() != null) {
					// The key is written as the element name unescaped, so it must be a valid XML
					// name.
					sb.append('<').append(entry.getKey()).append(" xmlns=\"").append(SCHEMAS).append("\">");
					sb.append(StaticFuncs.htmlEncode(entry.getValue())).append("</").append(entry.getKey()).append('>');
				}
			}
			sb.append("</SOAP-ENV:Header>");
		}
		sb.append("<SOAP-ENV:Body>");
		if (body != null && body.getContent() != null) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The envelope already opens with its own XML declaration, and a second one inside
			// Body would make the document malformed.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(body.getContent()), new StreamResult(writer));
			sb.append(writer);
		}
		sb.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>");
		return sb.toString();
	}
}
