package com.obvivio.activeportal.skin;

import com.obvivio.activeportal.skin.config.GroupType;
import com.obvivio.activeportal.skin.config.Image;
import com.obvivio.activeportal.skin.config.Skin;
import com.obvivio.activeportal.skin.config.Style;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration of one skin, read from the skin's folder
 * (/iportal/activePortal/skins/NAME/skinconfig.xml: a skin element with type and description, holding
 * group elements with description, each with image elements (name, file relative to the folder) and
 * style elements (type, name, value)). A skin without the file has no groups; its description is its name.
 */
public class SkinConfig {

	private static transient Logger logger = Logger.getLogger(SkinConfig.class.getName());

	static final String SKINS_FOLDER = "/iportal/activePortal/skins/";

	static final String CONFIG_FILE = "skinconfig.xml";

	/**
	 * The cache is a context attribute under this key, so each web application keeps its own map
	 * and drops it when it ends.
	 */
	private static final String CONTEXT_KEY = SkinConfig.class.getName();

	/** The heights of the skins' image files, by file path. */
	private static final Map<String, Integer> imageHeights = new HashMap<String, Integer>();

	private final String name;
	private String type;
	private Skin skin = new Skin();

	private SkinConfig(String name) {
		this.name = name;
		// The name is the description until the file names one, so a skin without a file or
		// without that attribute shows its name.
		skin.setDescription(name);
	}

	/** The skin's configuration, read once per web application. */
	public static SkinConfig getSkinConfig(ServletContext context, String name) {
		// The class lock makes the check, the read and the put one step: two requests for the same
		// skin read its file once. A slow read also holds up requests for other skins.
		synchronized (SkinConfig.class) {
			Map<String, SkinConfig> skins = cache(context);
			SkinConfig config = skins.get(name);
			if (config == null) {
				// A skin whose file is missing or broken is cached too; only forget makes the next
				// call read it again.
				config = read(context, name);
				skins.put(name, config);
			}
			return config;
		}
	}

	/** Forgets the cached configuration of a skin, so that the next use reads it again. */
	static void forget(ServletContext context, String name) {
		synchronized (SkinConfig.class) {
			cache(context).remove(name);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, SkinConfig> cache(ServletContext context) {
		// Callers hold the class lock, so the map is created only once per context.
		Map<String, SkinConfig> skins = (Map<String, SkinConfig>) context.getAttribute(CONTEXT_KEY);
		if (skins == null) {
			skins = new HashMap<String, SkinConfig>();
			context.setAttribute(CONTEXT_KEY, skins);
		}
		return skins;
	}

	public String getName() {
		return name;
	}

	/** The skin's type ("classic", "treeview", "tabbed"); null when the configuration names none. */
	public String getType() {
		return type;
	}

	public Skin getSkin() {
		return skin;
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
	}

	/** The context-relative path of the skin's image of that name, or null when the skin has none. */
	public String getImageFilePath(String imageName) {
		// Groups and images are searched in file order, and the first image of that name wins; an
		// image without a name, or a null imageName, never matches.
		for (GroupType group : skin.getGroups().getGroup()) {
			for (Image image : group.getImages().getImage()) {
				if (image.getName() != null && image.getName().equals(imageName)) {
					return getURIPath(image.getFilename());
				}
			}
		}
		return null;
	}

	/** The context-relative path of a file of the skin. */
	public String getURIPath(String file) {
		// For skin "blue" and file "img/logo.gif" this gives
		// "/iportal/activePortal/skins/blue/img/logo.gif"; the name is not checked here.
		return SKINS_FOLDER + name + "/" + file;
	}

	/** The path under which a page shows a file of the skin. */
	public String getPath(String file) {
		return getURIPath(file);
	}

	/** Notes the height of an image file of a skin. */
	public static void saveImgHeight(String file) throws IOException {
		// ImageIO.read returns null for a format it has no reader for, and such a file is not
		// noted. The file is read before the lock is taken, so other threads do not wait on the
		// I/O.
		BufferedImage image = ImageIO.read(new File(file));
		synchronized (imageHeights) {
			if (image != null) {
				imageHeights.put(file, image.getHeight());
			}
		}
	}

	/** Forgets the height of an image file of a skin. */
	public static void rmImgHeightFromTable(String file) throws IOException {
		synchronized (imageHeights) {
			imageHeights.remove(file);
		}
	}

	/** Reads the skin's configuration from its folder. */
	static SkinConfig read(ServletContext context, String name) {
		SkinConfig config = new SkinConfig(name);
		String path = SKINS_FOLDER + name + "/" + CONFIG_FILE;
		try {
			// Reading through the context also works when the application is not unpacked into a
			// folder.
			InputStream in = context.getResourceAsStream(path);
			if (in == null) {
				logger.fine("No skin configuration " + path);
				return config;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				// DOM getAttribute returns "" for a missing attribute, so hasAttribute is needed
				// to keep an absent type as null.
				config.type = root.hasAttribute("type") ? root.getAttribute("type") : null;
				if (root.hasAttribute("description")) {
					config.skin.setDescription(root.getAttribute("description"));
				}
				// getElementsByTagName searches descendants at any depth, not only children, for
				// groups here and for images and styles below.
				NodeList groups = root.getElementsByTagName("group");
				for (int i = 0; i < groups.getLength(); i++) {
					Element g = (Element) groups.item(i);
					GroupType group = new GroupType();
					// Missing description, name, file, type or value attributes come through as
					// "", never null.
					group.setDescription(g.getAttribute("description"));
					NodeList list = g.getElementsByTagName("image");
					for (int j = 0; j < list.getLength(); j++) {
						Element e = (Element) list.item(j);
						Image image = new Image();
						image.setName(e.getAttribute("name"));
						image.setFilename(e.getAttribute("file"));
						group.getImages().getImage().add(image);
					}
					list = g.getElementsByTagName("style");
					for (int j = 0; j < list.getLength(); j++) {
						Element e = (Element) list.item(j);
						Style style = new Style();
						style.setType(e.getAttribute("type"));
						style.setName(e.getAttribute("name"));
						style.setValue(e.getAttribute("value"));
						group.getStyles().getStyle().add(style);
					}
					// A group is added only once it is complete, so a failure part way through
					// keeps the groups read before it.
					config.skin.getGroups().getGroup().add(group);
				}
			} finally {
				// The stream is closed even when parsing fails.
				in.close();
			}
		} catch (Exception e) {
			// No failure reaches the caller; it gets the configuration as far as it was read.
			logger.severe("Cannot read " + path + ": " + e);
		}
		return config;
	}

	/** Writes the configuration to the skin's file in the folder given. */
	void write(File folder) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("skin");
		doc.appendChild(root);
		// The type is written only when set, so a skin without one reads back with a null type.
		if (type != null) {
			root.setAttribute("type", type);
		}
		root.setAttribute("description", skin.getDescription());
		for (GroupType group : skin.getGroups().getGroup()) {
			Element g = doc.createElement("group");
			g.setAttribute("description", group.getDescription());
			root.appendChild(g);
			for (Image image : group.getImages().getImage()) {
				Element e = doc.createElement("image");
				e.setAttribute("name", image.getName());
				e.setAttribute("file", image.getFilename());
				g.appendChild(e);
			}
			for (Style style : group.getStyles().getStyle()) {
				Element e = doc.createElement("style");
				e.setAttribute("type", style.getType());
				e.setAttribute("name", style.getName());
				e.setAttribute("value", style.getValue());
				g.appendChild(e);
			}
		}
		// The file is overwritten in place; cached configurations are not read again.
		writeXml(doc, new File(folder, CONFIG_FILE));
	}

	static void writeXml(Document doc, File file) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The indent-amount property of the Apache transformer sets four spaces per level; INDENT
		// alone leaves the width to the transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// Opening the stream truncates the file before the transform writes to it.
		OutputStream out = new FileOutputStream(file);
		try {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
	}
}
