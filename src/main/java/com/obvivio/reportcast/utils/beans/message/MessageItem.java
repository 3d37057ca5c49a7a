package com.obvivio.reportcast.utils.beans.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axis.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.obvivio.schemas.ActuateSoapBindingStub;

/**
 * A message for the user, mostly an error: its key (a resource key such as
 * "errors.functionality.permissiondenied" or a server error code such as "6001"), the arguments
 * for the key's text, an explicit message text, the locale, the page to go to and whether the
 * page that shows it stays in place.
 */
public class MessageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ERROR_MESSAGES = "com.obvivio.reportcast.resources.ErrorMessages";

	public static final String ACTIVE_PORTAL_RESOURCES = "com.obvivio.activeportal.resources.ActivePortalResources";

	private String key;
	private String message;
	private Locale locale;
	private String redirectURL;
	private boolean stayInThisPage;
	/**
	 * Arguments only grow: nothing removes or reorders them, and their order is the {0}, {1}...
	 * order of the text.
	 */
	private final List<String> arguments = new ArrayList<String>();

	public MessageItem() {
	}

	public MessageItem(String key) {
		this.key = key;
	}

	public MessageItem(AxisFault fault) {
		this(fault, null);
	}

	/**
	 * The key is the server's error code (the ErrorCode element of the fault detail), or the fault
	 * code when the detail has none; the message is the fault string; the arguments are the
	 * Parameter1 to Parameter9 children of the detail's Description, in its namespace.
	 */
	public MessageItem(AxisFault fault, Locale locale) {
		this.locale = locale;
		this.message = fault.getFaultString();
		Element[] details = fault.getFaultDetails();
		// The first ErrorCode found in any detail becomes the key. Later ones are ignored.
		for (int i = 0; details != null && i < details.length; i++) {
			if (key == null) {
				key = findText(details[i], "ErrorCode");
			}
			// Only a detail element named Description gives arguments. Parameters are read from 1
			// up to 9 and stop at the first missing number, so with Parameter1 and Parameter3 only
			// the first is kept. Each further Description appends its parameters.
			for (int n = 1; n < 10 && "Description".equals(localName(details[i])); n++) {
				// Descendants at any depth are searched, and the first match is used.
				NodeList parameter = details[i].getElementsByTagNameNS(details[i].getNamespaceURI(), "Parameter" + n);
				if (parameter.getLength() == 0) {
					break;
				}
				arguments.add(parameter.item(0).getTextContent());
			}
		}
		// Only the local part of the fault code is kept, so its namespace is dropped from the key.
		if (key == null && fault.getFaultCode() != null) {
			key = fault.getFaultCode().getLocalPart();
		}
	}

	/**
	 * A SOAP fault as the report server sends it: the fault string is the pattern with {0}, {1}...
	 * replaced by the parameters; the detail holds the ErrorCode and the Description (its Message and
	 * Parameter1 to Parameter9) in the namespace of the SOAP types.
	 */
	public static AxisFault fault(String faultCode, String errorCode, String pattern, Object... parameters) {
		String text = pattern;
		// This is plain text replacement, not MessageFormat, so quotes in the pattern stay as
		// written. For example, "No {0}" with "x" gives "No x". A {n} without a matching parameter
		// stays in the text.
		for (int i = 0; i < parameters.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(parameters[i]));
		}
		AxisFault fault = new AxisFault(text);
		fault.setFaultCode(new QName(faultCode));
		// Details the new fault already holds are cleared, so the detail holds only ErrorCode and
		// Description.
		fault.clearFaultDetails();
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element description = document.createElementNS(ActuateSoapBindingStub.NAMESPACE, "Description");
			description.appendChild(element(document, "Message", text));
			// Numbering starts at 1 to match what the constructor reads. Parameters past the ninth
			// are written but never read back.
			for (int i = 0; i < parameters.length; i++) {
				description.appendChild(element(document, "Parameter" + (i + 1), String.valueOf(parameters[i])));
			}
			fault.addFaultDetail(element(document, "ErrorCode", errorCode));
			fault.addFaultDetail(description);
		} catch (ParserConfigurationException e) {
			// A missing XML parser is a setup error, not a fault to report to the caller.
			throw new IllegalStateException(e);
		}
		return fault;
	}

	private static Element element(Document document, String localName, String text) {
		Element element = document.createElementNS(ActuateSoapBindingStub.NAMESPACE, localName);
		element.setTextContent(text);
		return element;
	}

	private static String localName(Element element) {
		// Elements built without a namespace have no local name, so the node name is used instead.
		return element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
	}

	/**
	 * Depth-first, starting with the element itself. The text is trimmed; null when no element has
	 * the name.
	 */
	private static String findText(Element element, String localName) {
		if (localName.equals(localName(element))) {
			return element.getTextContent().trim();
		}
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String text = findText((Element) child, localName);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The explicit message, else the key's text from ErrorMessages, then ActivePortalResources, in
	 * the item's locale with its arguments; null when neither has the key.
	 */
	public String getMessage() {
		// An explicit message is returned as is, and the arguments are not applied to it.
		if (message != null) {
			return message;
		}
		String text = MessageBean.getMessage(ERROR_MESSAGES, this);
		return text != null ? text : MessageBean.getMessage(ACTIVE_PORTAL_RESOURCES, this);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public void addArguments(Object[] args) {
		for (int i = 0; args != null && i < args.length; i++) {
			arguments.add(args[i] == null ? null : args[i].toString());
		}
	}

	public Object[] getArguments() {
		// This is a new array each call, so changing it leaves the item untouched.
		return arguments.toArray();
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public boolean isStayInThisPage() {
		return stayInThisPage;
	}

	public void setStayInThisPage(boolean stayInThisPage) {
		this.stayInThisPage = stayInThisPage;
	}
}
