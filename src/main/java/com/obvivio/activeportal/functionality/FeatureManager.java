package com.obvivio.activeportal.functionality;

import com.obvivio.activeportal.functionality.config.Feature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The portal's features, in the order of the functionality configuration
 * (/WEB-INF/config/functionality.xml: feature elements with id, labelkey, link and smallicon; explevel
 * elements with name and roles), read once per web application.
 */
public class FeatureManager {

	private static transient Logger logger = Logger.getLogger(FeatureManager.class.getName());

	static final String CONFIG_FILE = "/WEB-INF/config/functionality.xml";

	private static final String CONTEXT_KEY = FeatureManager.class.getName();

	/** The manager last loaded, for callers without a request. */
	private static FeatureManager last;

	private final List<Feature> features;
	/** The analytics experience levels: name and roles. */
	private final List<String[]> expLevels = new ArrayList<String[]>();

	private FeatureManager(List<Feature> features) {
		this.features = features;
	}

	/** The manager of the request's web application; with a null request, the one last loaded. */
	public static synchronized FeatureManager getInstance(HttpServletRequest request) {
		if (request == null) {
			return last;
		}
		ServletContext context = request.getSession().getServletContext();
		FeatureManager manager = (FeatureManager) context.getAttribute(CONTEXT_KEY);
		// The check and the store run under the class lock, so concurrent first requests load the
		// file once per context.
		if (manager == null) {
			manager = new FeatureManager(new ArrayList<Feature>());
			// A missing or unreadable file is only logged. The empty manager is still stored and
			// stays empty until the context attribute is removed.
			manager.load(context);
			context.setAttribute(CONTEXT_KEY, manager);
		}
		last = manager;
		return manager;
	}

	public Feature[] getFeatures() {
		// Returns a new array on each call; the Feature objects are shared, but their fields are
		// final.
		return features.toArray(new Feature[features.size()]);
	}

	/**
	 * The analytics experience levels that users of the roles given may choose: the configuration's
	 * explevel elements (name, roles: comma-separated, none meaning every role), in its order.
	 */
	public List<String> getAnalyticsExpLevels(String[] roleNames) {
		List<String> roles = roleNames == null ? new ArrayList<String>() : Arrays.asList(roleNames);
		List<String> levels = new ArrayList<String>();
		for (String[] level : expLevels) {
			// A blank or absent roles attribute allows every role. Roles match exactly after
			// trimming, so the match is case-sensitive.
			boolean allowed = level[1].trim().length() == 0;
			for (String role : level[1].split(",")) {
				allowed |= roles.contains(role.trim());
			}
			if (allowed) {
				levels.add(level[0]);
			}
		}
		return levels;
	}

	/** The feature of that id, or null. */
	public Feature getFeatureByID(String id) {
		for (Feature feature : features) {
			// A null id finds nothing. A feature without an id attribute has an empty id, not
			// null.
			if (feature.getID().equals(id)) {
				return feature;
			}
		}
		return null;
	}

	private void load(ServletContext context) {
		try {
			InputStream in = context.getResourceAsStream(CONFIG_FILE);
			if (in == null) {
				logger.severe("Missing functionality configuration " + CONFIG_FILE);
				return;
			}
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				NodeList list = doc.getElementsByTagName("explevel");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					expLevels.add(new String[] { e.getAttribute("name"), e.getAttribute("roles") });
				}
				list = doc.getElementsByTagName("feature");
				for (int i = 0; i < list.getLength(); i++) {
					Element e = (Element) list.item(i);
					String icon = e.getAttribute("smallicon");
					// A missing smallicon becomes null, while a missing id, labelkey or link stays
					// an empty string.
					features.add(new Feature(e.getAttribute("id"), e.getAttribute("labelkey"), e.getAttribute("link"),
							icon.length() == 0 ? null : icon));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.severe("Cannot read " + CONFIG_FILE + ": " + e);
		}
	}
}
