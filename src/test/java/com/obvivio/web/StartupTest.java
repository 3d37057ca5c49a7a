/*
 * Starts the webapp once for the class, with FILES_DEFAULT_VIEW overridden, then checks that
 * start-up copied web.xml settings into ApplicationConfig and that Struts handles *.do paths.
 */
package com.obvivio.web;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.activeportal.utils.ApplicationConfig;
import com.obvivio.test.WebappServer;

public class StartupTest {

	private static WebappServer server;

	@BeforeClass
	public static void start() throws Exception {
		java.util.Map<String, String> parameters = new java.util.HashMap<String, String>();
		parameters.put("FILES_DEFAULT_VIEW", "List");
		server = new WebappServer().start(parameters);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void startHandsWebXmlSettingsToApplicationConfig() throws Exception {
		// This works because the webapp loads classes from the test class path first, so it fills
		// the same ApplicationConfig statics that the test reads here.
		assertEquals("/iportal", ApplicationConfig.getContextPath());
		assertEquals(Boolean.TRUE, ApplicationConfig.getMdsEnabled());
		assertEquals(Long.valueOf(300), ApplicationConfig.getMdsRefreshFrequency());
		assertEquals(Boolean.FALSE, ApplicationConfig.getDebugLog());
		// a parameter given at start replaces web.xml's
		assertEquals("List", ApplicationConfig.getDefaultView());
		assertEquals(Boolean.FALSE, ApplicationConfig.getEnableClientSideRedirect());
		// Struts answers on *.do: an unknown path is its 404, not the container's missing servlet
		assertEquals(404, server.request("/nothing.do", "GET", null, null, null).status);
	}
}
