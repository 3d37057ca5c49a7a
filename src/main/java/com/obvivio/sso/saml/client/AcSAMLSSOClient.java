package com.obvivio.sso.saml.client;

import com.obvivio.iportal.utils.SingleLogoutHandlerImpl;
import com.obvivio.sso.saml.client.exception.AcSAMLSSOClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portal's side (service provider) of SAML 2.0 single sign-on. The identity provider's metadata
 * is read from the portal's entity id when that is a URL (else from the SSO service's URL): its
 * SingleSignOnService, ArtifactResolutionService and SingleLogoutService locations. Sign-in sends the
 * browser to the identity provider with an AuthnRequest (HTTP-Redirect binding); the identity
 * provider sends it back with an artifact, which is resolved directly with the identity provider
 * (SOAP binding), so no assertion is taken from the browser. The signed-in user's NameID and
 * SessionIndex go into the session ("ssiAuthResponse", "saml.session.index"). Single logout sends a
 * LogoutRequest directly to the identity provider and then ends the user's session.
 */
public class AcSAMLSSOClient {

	private static transient Logger logger = Logger.getLogger(AcSAMLSSOClient.class.getName());

	private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
	private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String METADATA = "urn:oasis:names:tc:SAML:2.0:metadata";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	private static final String REQUEST_ID = "saml.request.id";

	/**
	 * Only one client exists per class loader; every caller shares its fields.
	 */
	private static final AcSAMLSSOClient instance = new AcSAMLSSOClient();

	private String entityId;
	private String signOnUrl;
	private String artifactUrl;
	private String logoutUrl;
	private SingleLogoutHandlerImpl logoutHandler;
	/**
	 * Volatile because isInitialized reads it without the lock that init holds.
	 */
	private volatile boolean initialized = false;

	public static AcSAMLSSOClient getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** Reads the identity provider's metadata; the client stays uninitialised when it can't. */
	public synchronized void init(String ssoUrl, String spEntityId, SingleLogoutHandlerImpl handler) {
		// An entity id that is a URL serves as the metadata address; an id like "urn:x" falls back
		// to ssoUrl. A null spEntityId throws outside the try block.
		String metadataUrl = spEntityId.startsWith("http://") || spEntityId.startsWith("https://") ? spEntityId : ssoUrl;
		try {
			InputStream in = new URL(metadataUrl).openStream();
			Element idp = first(parse(in), METADATA, "IDPSSODescriptor");
			in.close();
			// The fields change only after the metadata has parsed. A failed init leaves the
			// earlier values in place, initialized included.
			entityId = spEntityId;
			logoutHandler = handler;
			signOnUrl = location(idp, "SingleSignOnService");
			artifactUrl = location(idp, "ArtifactResolutionService");
			logoutUrl = location(idp, "SingleLogoutService");
			// A logout location is optional; sign-in needs both the sign-on and the artifact
			// locations.
			initialized = signOnUrl != null && artifactUrl != null;
		} catch (Exception e) {
			logger.log(Level.WARNING, "No identity provider metadata at " + metadataUrl, e);
		}
	}

	/**
	 * Without an artifact, sends the browser to the identity provider to sign in (the volume goes
	 * along as RelayState). With one (the identity provider's answer), resolves it, keeps the signed-in
	 * user in the session and sends the browser back to this page with the volume.
	 */
	public void authenticate(HttpServletRequest request, HttpServletResponse response, String volume)
			throws AcSAMLSSOClientException, IOException {
		HttpSession session = request.getSession();
		String artifact = request.getParameter("SAMLart");
		if (artifact == null) {
			// SAML IDs must be XML names, which can't start with a digit, so the "_" prefix covers
			// UUIDs that do.
			String id = "_" + UUID.randomUUID();
			// Kept in the session so the answer's InResponseTo can be matched against it later.
			session.setAttribute(REQUEST_ID, id);
			String xml = "<samlp:AuthnRequest xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\"" + header(id, signOnUrl)
					+ " ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Artifact\" AssertionConsumerServiceURL=\""
					+ escape(request.getRequestURL().toString()) + "\"><saml:Issuer>" + escape(entityId)
					+ "</saml:Issuer></samlp:AuthnRequest>";
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			// The true argument gives raw DEFLATE with no zlib header, as the HTTP-Redirect
			// binding expects.
			DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true));
			out.write(xml.getBytes("UTF-8"));
			out.close();
			// Uses "&" when the sign-on URL already has a query string, so the existing query
			// stays valid.
			response.sendRedirect(signOnUrl + (signOnUrl.indexOf('?') < 0 ? "?" : "&") + "SAMLRequest="
					+ URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), "UTF-8")
					+ (volume == null ? "" : "&RelayState=" + URLEncoder.encode(volume, "UTF-8")));
			return;
		}
		// The artifact is resolved server to server, so the browser never carries the assertion.
		Element answer = send(artifactUrl, "<samlp:ArtifactResolve xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\""
				+ header("_" + UUID.randomUUID(), artifactUrl) + "><saml:Issuer>" + escape(entityId) + "</saml:Issuer><samlp:Artifact>"
				+ escape(artifact) + "</samlp:Artifact></samlp:ArtifactResolve>");
		// The Response sits inside the ArtifactResponse. Matching by local name "Response" skips
		// the outer element.
		Element result = first(answer, PROTOCOL, "Response");
		// A missing InResponseTo reads as "", and a session without a stored id gives null; both
		// fail here.
		if (result == null || !result.getAttribute("InResponseTo").equals(session.getAttribute(REQUEST_ID))) {
			throw new AcSAMLSSOClientException(AcSAMLSSOClientException.FAIL_TO_PROCESS_REQUEST, "no answer to the sign-in request", null);
		}
		checkStatus(result);
		Element statement = first(result, ASSERTION, "AuthnStatement");
		// Removing the id makes a second answer to the same request fail the check above.
		session.removeAttribute(REQUEST_ID);
		session.setAttribute("ssiAuthResponse", first(result, ASSERTION, "NameID").getTextContent().trim());
		// Without an AuthnStatement the index is stored as "", and getAttribute also gives "" when
		// SessionIndex is absent.
		session.setAttribute("saml.session.index", statement == null ? "" : statement.getAttribute("SessionIndex"));
		String relayState = request.getParameter("RelayState");
		// Redirects to the bare URI so SAMLart leaves the address bar. For example, RelayState
		// "Sales" becomes "?volume=Sales".
		response.sendRedirect(request.getRequestURI()
				+ (relayState == null || relayState.length() == 0 ? "" : "?volume=" + URLEncoder.encode(relayState, "UTF-8")));
	}

	/**
	 * Ends the user's single sign-on session at the identity provider (the request names the
	 * report server session that ends with it; none for a null authId, before log-in), then the
	 * user's session here, and sends the browser to returnPath.
	 */
	public void singleLogout(String authId, String returnPath, HttpServletRequest request, HttpServletResponse response)
			throws AcSAMLSSOClientException, IOException {
		HttpSession session = request.getSession();
		try {
			// When the metadata lists no SingleLogoutService, only the local logout happens.
			if (logoutUrl != null) {
				checkStatus(send(logoutUrl, "<samlp:LogoutRequest xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\""
						+ header("_" + UUID.randomUUID(), logoutUrl) + " Reason=\"urn:oasis:names:tc:SAML:2.0:logout:user\"><saml:Issuer>"
						+ escape(entityId) + "</saml:Issuer><saml:NameID>" + escape(String.valueOf(session.getAttribute("ssiAuthResponse")))
						+ "</saml:NameID><samlp:SessionIndex>" + escape(String.valueOf(session.getAttribute("saml.session.index")))
						+ "</samlp:SessionIndex><samlp:Extensions><AuthId xmlns=\"\">" + escape(authId == null ? "" : authId)
						+ "</AuthId></samlp:Extensions></samlp:LogoutRequest>"));
			}
		} finally {
			// The local logout and the redirect run even when the identity provider fails or
			// refuses; the exception still reaches the caller after the redirect is sent.
			logoutHandler.logout(request);
			response.sendRedirect(returnPath);
		}
	}

	/**
	 * A new format is made on each call because SimpleDateFormat isn't thread-safe. The time is
	 * UTC with a literal Z.
	 */
	private static String header(String id, String destination) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return " ID=\"" + id + "\" Version=\"2.0\" IssueInstant=\"" + format.format(new Date()) + "\" Destination=\""
				+ escape(destination) + "\"";
	}

	/**
	 * The first StatusCode in document order is the top-level one, since nested codes come after
	 * it. A missing code counts as failure ("status null").
	 */
	private static void checkStatus(Element answer) throws AcSAMLSSOClientException {
		Element code = first(answer, PROTOCOL, "StatusCode");
		if (code == null || !SUCCESS.equals(code.getAttribute("Value"))) {
			throw new AcSAMLSSOClientException(AcSAMLSSOClientException.FAIL_TO_PROCESS_REQUEST,
					"status " + (code == null ? null : code.getAttribute("Value")), null);
		}
	}

	/** Posts a SAML message in a SOAP envelope; returns the SOAP body of the answer. */
	private Element send(String url, String message) throws AcSAMLSSOClientException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// This is the SOAPAction value that the SAML SOAP binding uses.
			connection.setRequestProperty("SOAPAction", "http://www.oasis-open.org/committees/security");
			OutputStream out = connection.getOutputStream();
			out.write(("<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + message + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			Element body = first(parse(in), SOAP, "Body");
			in.close();
			return body;
		} catch (IOException e) {
			// HttpURLConnection also throws IOException for an HTTP error status, so such an
			// answer counts as unavailable.
			throw new AcSAMLSSOClientException(AcSAMLSSOClientException.SERVICE_UNAVAILABLE, url, e);
		} catch (Exception e) {
			// Parse failures and other errors land here as an unprocessable request.
			throw new AcSAMLSSOClientException(AcSAMLSSOClientException.FAIL_TO_PROCESS_REQUEST, url, e);
		}
	}

	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for getElementsByTagNameNS and getLocalName; without it nothing in first would
		// match.
		factory.setNamespaceAware(true);
		// Any DOCTYPE makes parsing fail, so no entity declarations are ever read.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(in).getDocumentElement();
	}

	/**
	 * Checks parent itself first, then its descendants in document order. Returns null when
	 * nothing matches.
	 */
	private static Element first(Element parent, String ns, String name) {
		if (ns.equals(parent.getNamespaceURI()) && name.equals(parent.getLocalName())) {
			return parent;
		}
		NodeList list = parent.getElementsByTagNameNS(ns, name);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String location(Element idp, String service) {
		Element e = idp == null ? null : first(idp, METADATA, service);
		return e == null ? null : e.getAttribute("Location");
	}

	/**
	 * "&" must go first, or the "&" of each entity added would be escaped again ("<" would become
	 * "&amp;lt;"). Single quotes are left alone because every attribute here uses double quotes.
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
