/*
 * Builds a SkinManager for a request around one access map per web application, kept as a
 * servlet-context attribute under this class's name. The first call parses the skin access file
 * into that map, and later calls reuse it, so changes made through any SkinManager reach every
 * later request. Loading and storing run under the class lock, so two first requests cannot each
 * load a map.
 */
package com.obvivio.activeportal.skin;

import com.obvivio.activeportal.skin.config.AccessType;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Hands out the SkinManager of a request. The skin access configuration
 * (/WEB-INF/config/skinaccess.xml: skin elements with name, privilege and type) is read once per
 * web application; SkinManager changes and saves it.
 */
public class SkinManagerEx {

	private static transient Logger logger = Logger.getLogger(SkinManagerEx.class.getName());

	static final String CONFIG_FILE = "/WEB-INF/config/skinaccess.xml";

	private static final String CONTEXT_KEY = SkinManagerEx.class.getName();

	public static SkinManager getInstance(HttpServletRequest request) {
		ServletContext context = request.getSession().getServletContext();
		synchronized (SkinManagerEx.class) {
			@SuppressWarnings("unchecked")
			Map<String, AccessType> access = (Map<String, AccessType>) context.getAttribute(CONTEXT_KEY);
			if (access == null) {
				access = load(context);
				context.setAttribute(CONTEXT_KEY, access);
			}
			return new SkinManager(access, request);
		}
	}

	private static Map<String, AccessType> load(ServletContext context) {
		Map<String, AccessType> access = new LinkedHashMap<String, AccessType>();
		try {
			InputStream in = context.getResourceAsStream(CONFIG_FILE);
			// The empty map is still stored by the caller, so a missing file is not looked for
			// again.
			if (in == null) {
				logger.severe("Missing skin access configuration " + CONFIG_FILE);
				return access;
			}
			try {
				NodeList skins = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("skin");
				for (int i = 0; i < skins.getLength(); i++) {
					Element skin = (Element) skins.item(i);
					// A later element with the same name replaces the earlier value but keeps its
					// place in the LinkedHashMap; an absent attribute reads as an empty string.
					access.put(skin.getAttribute("name"), new AccessType(skin.getAttribute("privilege"), skin.getAttribute("type")));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.severe("Cannot read " + CONFIG_FILE + ": " + e);
		}
		return access;
	}
}
