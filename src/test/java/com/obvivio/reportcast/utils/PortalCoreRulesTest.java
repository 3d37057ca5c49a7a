/*
 * Checks, on a fake servlet environment, how the request handler bean finds a parameter, how
 * message items get their text, and how time zones and locales resolve. setUp installs the fake
 * context in StaticFuncs and fills the settings that act as defaults before creating the bean;
 * tearDown releases the bean and clears the context. The fields alias the fake's maps, so a test
 * changes what the request, session and cookies return just by editing them before the next call.
 */
package com.obvivio.reportcast.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.test.FakeServlet;

/**
 * The rules the actions rest on: where a request parameter comes from, how error items find their
 * text, and how time zones and locales are resolved.
 */
public class PortalCoreRulesTest {

	/**
	 * Each field refers to the fake's own map, not a copy, so changes made in a test reach the
	 * request.
	 */
	private final FakeServlet fake = new FakeServlet();
	private final Map<String, String> settings = fake.settings;
	private final Map<String, String[]> params = fake.params;
	private final Map<String, String> headers = fake.headers;
	private final Map<String, Object> sessionAttributes = fake.sessionAttributes;
	private final HttpServletRequest request = fake.request;

	private AcRequestHandlerBean bean;

	@Before
	public void setUp() {
		// The context must be set before the bean is created, since the settings come from it.
		StaticFuncs.setServletContext(fake.context);
		settings.put("DEFAULT_VOLUME", "Web Volume");
		settings.put("SERVER_DEFAULT", "http://localhost:9999");
		settings.put("DEFAULT_LOCALE", "fr_FR");
		settings.put("DEFAULT_TIMEZONE", "Asia/Tokyo");
		bean = new AcRequestHandlerBean();
		bean.setRequest(request);
	}

	@After
	public void tearDown() {
		bean.release();
		StaticFuncs.setServletContext(null);
	}

	@Test
	public void parameterComesFromRequestThenSessionThenCookieThenDefault() {
		params.put("volume", new String[] { "From Request" });
		sessionAttributes.put("Volume", "From Session");
		fake.cookies = new Cookie[] { new Cookie("volume", "From+Cookie") };
		assertEquals("From Request", bean.getParameter("volume"));
		params.clear();
		assertEquals("From Session", bean.getParameter("volume"));
		sessionAttributes.clear();
		assertEquals("From Cookie", bean.getParameter("volume"));
		fake.cookies = null;
		assertEquals("Web Volume", bean.getParameter("volume"));
		assertEquals("http://localhost:9999", bean.getParameter("serverurl"));
		assertNull(bean.getParameter("subpage"));
		assertEquals("_completed", bean.getGenericParameter("subpage", "_completed"));
	}

	@Test
	public void requestOnlyReadIgnoresSessionAndCookies() {
		sessionAttributes.put("filter", "session");
		fake.cookies = new Cookie[] { new Cookie("filter", "cookie") };
		assertEquals("dflt", bean.getParameterFromHttpRequest("filter", "dflt"));
		params.put("filter", new String[] { "a*" });
		assertEquals("a*", bean.getParameterFromHttpRequest("filter", "dflt"));
		assertEquals("dflt", bean.getParameterFromHttpRequest("Filter", "dflt"));
	}

	@Test
	public void loginValuesComeFromTheSessionUserAfterTheRequest() {
		// Creating the user bean puts it in the session, so a second bean on the same request
		// finds it.
		UserInfoBean user = bean.getUserInfoBeanFromSession();
		user.setServerurl("http://localhost:7000");
		AcRequestHandlerBean next = new AcRequestHandlerBean();
		next.setRequest(request);
		assertEquals("http://localhost:7000", next.getGenericParameter("serverurl", null));
		params.put("serverurl", new String[] { "http://localhost:7001" });
		// A request value wins over the session user, even when the name is asked as "serverUrl".
		assertEquals("http://localhost:7001", next.getGenericParameter("serverUrl", null));
		assertSame(user, next.findBestMatchUserInfoBean());
		assertSame(user, next.getUserInfoBeanFromSession());
		// The user's locale and time zone come from DEFAULT_LOCALE and DEFAULT_TIMEZONE.
		assertEquals("fr_FR", user.getAcLocale().getID());
		assertEquals("Asia/Tokyo", user.getTimezone().getID());
	}

	@Test
	public void messageItemsFindTheirTextByKey() throws Exception {
		MessageItem denied = new MessageItem("errors.functionality.permissiondenied");
		denied.addArgument("Jobs");
		denied.setLocale(Locale.ENGLISH);
		assertEquals("You do not have permission to use Jobs.", denied.getMessage());
		denied.setMessage("Explicit text");
		assertEquals("Explicit text", denied.getMessage());
		// a key only the page labels have, and a key nobody has
		assertEquals("Channels", new MessageItem("SBAR_CHANNELS").getMessage());
		assertNull(MessageBean.getMessage(MessageItem.ERROR_MESSAGES, new MessageItem("NO_SUCH_KEY")));
		assertEquals("The report server is unavailable: http://x", MessageBean.getMessage(MessageItem.ERROR_MESSAGES, "CLUSTER_OFFLINE", new Object[] { "http://x" }, Locale.ENGLISH));

		Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element code = doc.createElement("ErrorCode");
		code.setTextContent("3072");
		// The ErrorCode detail element supplies the key, and the fault string supplies the
		// message.
		AxisFault fault = new AxisFault(new QName("Server"), "Item not found", null, new Element[] { code });
		MessageItem fromServer = new MessageItem(fault, Locale.ENGLISH);
		assertEquals("3072", fromServer.getKey());
		assertEquals("Item not found", fromServer.getMessage());
		// Without detail, the key is the local part of the fault code.
		assertEquals("Server", new MessageItem(new AxisFault(new QName("Server"), "x", null, null)).getKey());

		MessageItem generated = StaticFuncs.generateErrorObj(null, "ERROR_SELECT_BOOKMARK", null, new Object[] { "a" }, Locale.ENGLISH);
		assertEquals("ERROR_SELECT_BOOKMARK", generated.getKey());
		assertEquals("The bookmarks of the report could not be read.", generated.getMessage());
	}

	@Test
	public void timeZonesResolveByIdOrNameElseDefault() {
		TimeZoneManager tzm = TimeZoneManager.instance();
		// Ids match without regard to case, and a display name resolves to a zone with the Pacific
		// offset of minus eight hours.
		assertEquals("America/Los_Angeles", tzm.getTimeZone("america/los_angeles").getID());
		assertEquals(-8 * 3600000, tzm.getTimeZone("Pacific Standard Time").getRawOffset());
		assertEquals("Pacific Standard Time", tzm.getTimeZone("America/Los_Angeles").getName());
		assertNull(tzm.getTimeZone("Mars/Olympus"));
		// The default zone is the DEFAULT_TIMEZONE setting; a request value that names no zone
		// falls back to it.
		assertEquals("Asia/Tokyo", tzm.getDefaultTimeZone().getID());
		assertEquals("Asia/Tokyo", bean.getAcTimeZone().getID());
		params.put("timezone", new String[] { "Europe/Berlin" });
		assertEquals("Europe/Berlin", bean.getAcTimeZone().getID());
		params.put("timezone", new String[] { "nowhere" });
		assertEquals("Asia/Tokyo", bean.getAcTimeZone().getID());
	}

	@Test
	public void localesResolveFromParameterThenBrowserElseDefault() {
		LocaleManager lm = LocaleManager.instance();
		// The hyphenated lower-case form is normalised, and an unknown locale gives
		// DEFAULT_LOCALE.
		assertEquals("de_DE", lm.getLocale("de-de").getID());
		assertEquals("fr_FR", lm.getLocale("xx_YY").getID());
		// Each added source overrides the one before it: setting, then browser header, then
		// cookie, then request parameter.
		assertEquals("fr_FR", bean.getAcLocale().getID());
		headers.put("Accept-Language", "it-IT");
		assertEquals("it_IT", bean.getAcLocale().getID());
		fake.cookies = new Cookie[] { new Cookie("locale", "es_ES") };
		assertEquals("es_ES", bean.getAcLocale().getID());
		params.put("locale", new String[] { "de_DE" });
		assertEquals(Locale.GERMANY, bean.getJavaLocale());
		assertEquals("de_DE", bean.getJavaLocaleId());
		// The German locale uses a comma as its decimal separator.
		assertEquals(',', lm.getLocale("de_DE").getDecimalSeparator());
	}
}
