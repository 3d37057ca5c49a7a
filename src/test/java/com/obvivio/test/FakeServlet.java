/*
 * Fakes the servlet container with dynamic proxies: a context, a session and a request whose
 * answers come from public maps and fields that a test fills before or between calls. Each proxy
 * routes calls by method name. Any method not listed answers null, and mutating calls change the
 * shared maps, so what code stores in the session the test can read back from sessionAttributes.
 */
package com.obvivio.test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * What the servlet container hands over, for code driven outside the webapp: a request, its session
 * and the context, answering from the maps below.
 */
public class FakeServlet {

	public final Map<String, String> settings = new HashMap<String, String>();
	/**
	 * Insertion order is kept, so getParameterNames enumerates parameters in the order they were
	 * set.
	 */
	public final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
	public final Map<String, String> headers = new HashMap<String, String>();
	public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	public Cookie[] cookies = new Cookie[0];
	/**
	 * When false, getSession() and getSession(false) give null, while getSession(true) still
	 * returns the one session object.
	 */
	public boolean hasSession = true;
	public String requestUri = "/iportal/login.do";

	public static <T> T proxy(Class<T> type, InvocationHandler handler) {
		// Calls not matched by a handler get null. For methods with a primitive return type, the
		// proxy then throws NullPointerException.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler));
	}

	/** Sets the request parameters, name and value in turn, in place of the ones before. */
	public FakeServlet params(String... pairs) {
		params.clear();
		// Pairs must come in an even count. For example, params("a", "1", "b", "2") leaves exactly
		// a=1 and b=2.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], new String[] { pairs[i + 1] });
		}
		return this;
	}

	public FakeServlet param(String name, String value) {
		params.put(name, new String[] { value });
		return this;
	}

	/**
	 * Declared before session, so context is already assigned when the session's getServletContext
	 * answers with it.
	 */
	public final ServletContext context = proxy(ServletContext.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			return m.getName().equals("getInitParameter") ? settings.get(a[0]) : null;
		}
	});

	public final HttpSession session = proxy(HttpSession.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			String n = m.getName();
			if (n.equals("getAttribute")) {
				return sessionAttributes.get(a[0]);
			} else if (n.equals("setAttribute")) {
				sessionAttributes.put((String) a[0], a[1]);
			} else if (n.equals("removeAttribute")) {
				sessionAttributes.remove(a[0]);
			} else if (n.equals("getAttributeNames")) {
				return Collections.enumeration(sessionAttributes.keySet());
			} else if (n.equals("getServletContext")) {
				return context;
			}
			return null;
		}
	});

	public final HttpServletRequest request = proxy(HttpServletRequest.class, new InvocationHandler() {
		public Object invoke(Object p, Method m, Object[] a) {
			String n = m.getName();
			if (n.equals("getParameter")) {
				String[] v = params.get(a[0]);
				return v == null ? null : v[0];
			} else if (n.equals("getParameterValues")) {
				return params.get(a[0]);
			} else if (n.equals("getParameterNames")) {
				return Collections.enumeration(params.keySet());
			} else if (n.equals("getSession")) {
				// The no-argument getSession arrives with a null argument array, hence the null
				// check before reading the flag.
				return hasSession || (a != null && Boolean.TRUE.equals(a[0])) ? session : null;
			} else if (n.equals("getCookies")) {
				return cookies;
			} else if (n.equals("getHeader")) {
				return headers.get(a[0]);
			} else if (n.equals("getRequestURI")) {
				return requestUri;
			} else if (n.equals("getRequestURL")) {
				return new StringBuffer("http://127.0.0.1" + requestUri);
			} else if (n.equals("getLocale")) {
				return headers.containsKey("Accept-Language") ? Locale.forLanguageTag(headers.get("Accept-Language")) : null;
			}
			return null;
		}
	});
}
