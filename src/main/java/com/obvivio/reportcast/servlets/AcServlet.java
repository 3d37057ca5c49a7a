package com.obvivio.reportcast.servlets;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.HttpRequest;
import com.obvivio.reportcast.utils.UserMap;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the servlets that serve a logged-in user outside Struts: authentication of the request
 * (the session's log-in, or the request's userid and password), the connection to the report
 * server, and the DOM helpers for the requests they build.
 */
public abstract class AcServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** A GET is served as a POST. */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		doPost(req, res);
	}

	/**
	 * The same check as the four-argument form, with a request bean made for this call.
	 */
	protected UserMap authenticate(HttpServletRequest req, HttpServletResponse res, Properties propsError) {
		return authenticate(req, res, null, propsError);
	}

	/**
	 * @param requestHandler the request's bean, or null to make one
	 * @return the user's log-in, or null with the reason in propsError ("errorObj")
	 */
	protected UserMap authenticate(HttpServletRequest req, HttpServletResponse res, AcRequestHandlerBean requestHandler,
			Properties propsError) {
		AcRequestHandlerBean bean = requestHandler;
		// A bean made here gets the request and response, like the one authenticateOrRefuse passes
		// in.
		if (bean == null) {
			bean = new AcRequestHandlerBean();
			bean.setRequest(req);
			bean.setResponse(res);
		}
		LoginHandler loginHandler = new LoginHandler();
		MessageItem error = loginHandler.authenticate(bean, false);
		// A non-null MessageItem means the log-in was refused, and nothing is updated.
		if (error != null) {
			propsError.put("errorObj", error);
			return null;
		}
		loginHandler.commonUpdatesRequestSessionCookieObj(bean, res, true);
		// getUserInfoBeanFromSession makes the bean and stores it in the session when the session
		// has none.
		return new UserMap(bean.getUserInfoBeanFromSession());
	}

	/**
	 * The request's bean when the request's user is logged in; else null, with the reason sent as
	 * status 401.
	 */
	protected AcRequestHandlerBean authenticateOrRefuse(HttpServletRequest req, HttpServletResponse res) throws IOException {
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(req);
		bean.setResponse(res);
		Properties propsError = new Properties();
		if (authenticate(req, res, bean, propsError) == null) {
			// authenticate always puts errorObj into propsError when it returns null, so the cast
			// finds a value.
			res.sendError(HttpServletResponse.SC_UNAUTHORIZED, ((MessageItem) propsError.get("errorObj")).getMessage());
			return null;
		}
		return bean;
	}

	/** A POST to the user's report server. */
	protected HttpRequest getConnection(UserMap userMap) throws IOException {
		return new HttpRequest(userMap.getServerURL());
	}

	protected Document createDocument() {
		try {
			// Each call makes a new builder and an empty document. A configuration failure becomes
			// unchecked.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected Element createRootElement(Document doc, String name) {
		Element root = doc.createElement(name);
		// This becomes the document's single root; DOM refuses a second root on the same document.
		doc.appendChild(root);
		return root;
	}

	protected Element createChildElement(Document doc, Element parent, String name) {
		Element child = doc.createElement(name);
		parent.appendChild(child);
		return child;
	}

	protected void createChildElement(Document doc, Element parent, String name, String value) {
		// The value becomes the element's single text child.
		createChildElement(doc, parent, name).appendChild(doc.createTextNode(value));
	}
}
