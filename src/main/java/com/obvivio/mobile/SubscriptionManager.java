/*
 * Changes the subscriptions by loading the whole preference document from the server, editing it
 * in memory and saving it back whole. load and save each take a proxy that proxy() signs in as the
 * session's user, and release it in a finally block. toSubscription and toElement map between
 * Subscription objects and elements, with the id attribute as the key. getSubscription may read a
 * preference under another root name, while the list, add and delete methods use ROOT.
 */
package com.obvivio.mobile;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.mobile.util.ActuateMobileID;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SetUserPreference;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The mobile subscriptions of a portal session's user. They are kept on the report server as the
 * user's preference "actuateMobile": an XML document whose root element (of that name) holds one
 * subscription element per subscription, with its parameter elements.
 */
public class SubscriptionManager {

	/**
	 * Used only to log final deletions.
	 */
	private static transient Logger logger = Logger.getLogger(SubscriptionManager.class.getName());

	/**
	 * Serves as both the preference name and the root tag. save names the preference after the
	 * document's root tag, so the two stay equal.
	 */
	private static final String ROOT = "actuateMobile";

	/**
	 * Supplies the user name, server address, auth id and volume. A null session is accepted here
	 * but makes every server call throw IOException from proxy().
	 */
	private final iPortalSession session;

	public SubscriptionManager(iPortalSession session) {
		this.session = session;
	}

	/**
	 * An absent or empty preference gives an empty list. Elements are returned in document order.
	 */
	public ArrayList getSubscriptionList() throws IOException, SAXException, ParserConfigurationException {
		ArrayList<Subscription> list = new ArrayList<Subscription>();
		// getElementsByTagName matches subscription elements at any depth below the root.
		NodeList nodes = load(ROOT).getDocumentElement().getElementsByTagName("subscription");
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(toSubscription((Element) nodes.item(i)));
		}
		return list;
	}

	/** The subscription of that id in the document kept under the root name; null when there is none. */
	public Subscription getSubscription(String subID, String root) throws IOException, SAXException, ParserConfigurationException {
		// A root name with no stored preference loads an empty document, so the result is null.
		Element element = find(load(root), subID);
		return element == null ? null : toSubscription(element);
	}

	/** Adds a subscription, giving it an id when it has none. */
	public void AddMobilization(Subscription subscription) throws IOException, SAXException, ParserConfigurationException {
		// The caller's object is changed, so after the call it carries the new id.
		if (subscription.getSubID() == null || subscription.getSubID().length() == 0) {
			subscription.setSubID(ActuateMobileID.generateMobileID());
		}
		// Appended at the end with no check for an existing id. find() returns the first element
		// of an id, so a repeated id hides the later ones.
		Document doc = load(ROOT);
		doc.getDocumentElement().appendChild(toElement(doc, subscription));
		save(doc);
	}

	/**
	 * Always a final deletion, so it is logged.
	 */
	public boolean DeleteSubscription(String subID, String name, Locale locale) throws IOException, SAXException,
			ParserConfigurationException {
		return DeleteSubscription(subID, name, true, locale);
	}

	/**
	 * Removes a subscription; false when there is none of that id. A final deletion (not the first
	 * half of a replacement) is logged under the subscription's display name.
	 */
	public boolean DeleteSubscription(String subID, String name, boolean isFinal, Locale locale) throws IOException,
			SAXException, ParserConfigurationException {
		Document doc = load(ROOT);
		Element element = find(doc, subID);
		if (element == null) {
			return false;
		}
		doc.getDocumentElement().removeChild(element);
		// Logging happens after save, so only deletions that were stored get logged.
		save(doc);
		if (isFinal) {
			logger.info("Mobile subscription " + name + " (" + subID + ") of " + session.getUserName() + " deleted");
		}
		return true;
	}

	/**
	 * A null subID matches nothing, since equals(null) is false.
	 */
	private static Element find(Document doc, String subID) {
		NodeList nodes = doc.getDocumentElement().getElementsByTagName("subscription");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (element.getAttribute("id").equals(subID)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * DOM getAttribute returns "" for a missing attribute, so fields left out by toElement come
	 * back as "" rather than null.
	 */
	private static Subscription toSubscription(Element element) {
		Subscription sub = new Subscription();
		sub.setSubID(element.getAttribute("id"));
		sub.setQualifiedTarget(element.getAttribute("target"));
		sub.setTargetRpt(element.getAttribute("report"));
		sub.setDispName(element.getAttribute("name"));
		sub.setBookmark(element.getAttribute("bookmark"));
		sub.setOrientation(element.getAttribute("orientation"));
		NodeList nodes = element.getElementsByTagName("parameter");
		SubscriptionParameterValue[] parameters = new SubscriptionParameterValue[nodes.getLength()];
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < parameters.length; i++) {
			Element e = (Element) nodes.item(i);
			parameters[i] = new SubscriptionParameterValue();
			parameters[i].setName(e.getAttribute("name"));
			parameters[i].setValue(e.getAttribute("value"));
			parameters[i].setDataType(e.getAttribute("dataType"));
			// Only "true", in any case, reads as true.
			parameters[i].setIsMultiList(Boolean.parseBoolean(e.getAttribute("multiList")));
			// Maps each parameter name to its localized value; for a repeated name, the last
			// parameter wins.
			params.put(e.getAttribute("name"), e.getAttribute("localizedValue"));
		}
		sub.setParameters(parameters);
		sub.setParams(params);
		return sub;
	}

	/**
	 * The fields other than id are written only when not null. The localized value is looked up in
	 * params by parameter name and written through toString().
	 */
	private static Element toElement(Document doc, Subscription sub) {
		Element element = doc.createElement("subscription");
		element.setAttribute("id", sub.getSubID());
		setAttribute(element, "target", sub.getQualifiedTarget());
		setAttribute(element, "report", sub.getTargetRpt());
		setAttribute(element, "name", sub.getDispName());
		setAttribute(element, "bookmark", sub.getBookmark());
		setAttribute(element, "orientation", sub.getOrientation());
		SubscriptionParameterValue[] parameters = sub.getParameters();
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			Element e = doc.createElement("parameter");
			setAttribute(e, "name", parameters[i].getName());
			setAttribute(e, "value", parameters[i].getValue());
			setAttribute(e, "dataType", parameters[i].getDataType());
			// Always written, as "true" or "false".
			e.setAttribute("multiList", String.valueOf(parameters[i].getIsMultiList()));
			Object localized = sub.getParams() == null ? null : sub.getParams().get(parameters[i].getName());
			setAttribute(e, "localizedValue", localized == null ? null : localized.toString());
			element.appendChild(e);
		}
		return element;
	}

	/**
	 * Leaves the attribute out for null, since reading it back yields "".
	 */
	private static void setAttribute(Element element, String name, String value) {
		if (value != null) {
			element.setAttribute(name, value);
		}
	}

	/** The document kept under the preference of that name, or an empty one. */
	private Document load(String root) throws IOException, SAXException, ParserConfigurationException {
		GetUserPreference request = new GetUserPreference();
		request.setUserName(session.getUserName());
		request.setProductFamily("0");
		request.setPreferenceNameList(new ArrayOfString(new String[] { root }));
		String xml = null;
		IdapiProxy proxy = proxy();
		try {
			ArrayOfNameValuePair list = proxy.getProxyPort().getUserPreference(request).getPreference();
			NameValuePair[] pairs = list == null ? null : list.getNameValuePair();
			for (int i = 0; pairs != null && i < pairs.length; i++) {
				if (root.equals(pairs[i].getName())) {
					xml = pairs[i].getValue();
				}
			}
		} finally {
			IdapiProxyPool.getInstance().releaseProxyObject(proxy);
		}
		// The fresh document holds only the root element and stays unsaved until save() is called.
		if (xml == null || xml.length() == 0) {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement(root));
			return doc;
		}
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Serializes the document with a default transformer, and a transform error becomes an
	 * IOException. The preference stored under the root's tag name is replaced with this text.
	 */
	private void save(Document doc) throws IOException {
		StringWriter xml = new StringWriter();
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		} catch (javax.xml.transform.TransformerException e) {
			throw new IOException(e);
		}
		NameValuePair pair = new NameValuePair();
		pair.setName(doc.getDocumentElement().getTagName());
		pair.setValue(xml.toString());
		SetUserPreference request = new SetUserPreference();
		request.setUserName(session.getUserName());
		request.setProductFamily("0");
		request.setPreference(new ArrayOfNameValuePair(new NameValuePair[] { pair }));
		IdapiProxy proxy = proxy();
		try {
			proxy.getProxyPort().setUserPreference(request);
		} finally {
			IdapiProxyPool.getInstance().releaseProxyObject(proxy);
		}
	}

	/** A proxy of the pool, signed in as the session's user on its volume. */
	private IdapiProxy proxy() throws IOException {
		if (session == null || !session.isEnterprise()) {
			throw new IOException("Mobile subscriptions are kept on the report server only");
		}
		try {
			IdapiProxy proxy = session.getProxy(session.getServerURL());
			proxy.getActuateAPI().setAuthId(session.getAuthId());
			// Pooled proxies are reused, so the auth id, handle and volume are all set again
			// before each use.
			proxy.getActuateAPI().setConnectionHandle(null);
			proxy.getActuateAPI().setTargetVolume(session.getVolume());
			return proxy;
		} catch (javax.xml.rpc.ServiceException e) {
			// A ServiceException from getting the proxy becomes an IOException, so callers face
			// one checked exception type.
			throw new IOException(e);
		}
	}
}
