package com.obvivio.activeportal.skin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration of one skin: its images by name, read from the skin's folder
 * (/iportal/activePortal/skins/NAME/skinconfig.xml: image elements with name and file, the file
 * relative to that folder). A skin without the file has no images.
 */
public class SkinConfig {

	private static transient Logger logger = Logger.getLogger(SkinConfig.class.getName());

	static final String SKINS_FOLDER = "/iportal/activePortal/skins/";

	private static final String CONTEXT_KEY = SkinConfig.class.getName();

	private final String name;
	private final Map<String, String> images = new HashMap<String, String>();

	private SkinConfig(String name) {
		this.name = name;
	}

	/** The skin's configuration, read once per web application. */
	public static SkinConfig getSkinConfig(ServletContext context, String name) {
		synchronized (SkinConfig.class) {
			@SuppressWarnings("unchecked")
			Map<String, SkinConfig> skins = (Map<String, SkinConfig>) context.getAttribute(CONTEXT_KEY);
			if (skins == null) {
				skins = new HashMap<String, SkinConfig>();
				context.setAttribute(CONTEXT_KEY, skins);
			}
			SkinConfig config = skins.get(name);
			if (config == null) {
				config = new SkinConfig(name);
				config.load(context);
				skins.put(name, config);
			}
			return config;
		}
	}

	public String getName() {
		return name;
	}

	/** The context-relative path of the skin's image of that name, or null when the skin has none. */
	public String getImageFilePath(String imageName) {
		String file = images.get(imageName);
		return file == null ? null : SKINS_FOLDER + name + "/" + file;
	}

	private void load(ServletContext context) {
		String path = SKINS_FOLDER + name + "/skinconfig.xml";
		try {
			InputStream in = context.getResourceAsStream(path);
			if (in == null) {
				logger.fine("No skin configuration " + path);
				return;
			}
			try {
				NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("image");
				for (int i = 0; i < list.getLength(); i++) {
					Element image = (Element) list.item(i);
					images.put(image.getAttribute("name"), image.getAttribute("file"));
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.severe("Cannot read " + path + ": " + e);
		}
	}
}
