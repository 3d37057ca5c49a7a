package com.obvivio.activeportal.skin;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.skin.config.AccessType;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The skins of the portal and who may use them (the skin access configuration that SkinManagerEx
 * loads), seen from one request. Skins live in folders under /iportal/activePortal/skins/.
 */
public class SkinManager {

	private static transient Logger logger = Logger.getLogger(SkinManager.class.getName());

	/** Skins removed from the configuration whose folder could not be deleted. */
	private static final Set<String> markedForDeletion = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * One map per web application, shared by every SkinManager that SkinManagerEx hands out, so
	 * every read and write of it locks on the map itself.
	 */
	private final Map<String, AccessType> access;
	private final HttpServletRequest request;
	private final ServletContext context;

	SkinManager(Map<String, AccessType> access, HttpServletRequest request) {
		this.access = access;
		this.request = request;
		// getSession creates a session when the request has none.
		this.context = request.getSession().getServletContext();
	}

	/** The access of a skin; null when the configuration does not name it. */
	public AccessType getSkinAccess(String skinName) {
		synchronized (access) {
			return skinName == null ? null : access.get(skinName);
		}
	}

	/**
	 * Whether the session's user may use the session's skin: it must be configured, and a private
	 * skin is open only to users with the Customize feature (who edit skins).
	 *
	 * @return null when the skin may be used, else the reason
	 */
	public MessageItem validateSkinAccess() {
		AcRequestHandlerBean bean = new AcRequestHandlerBean();
		bean.setRequest(request);
		UserInfoBean userInfo = bean.getUserInfoBeanFromSession();
		String skinName = userInfo.getSkinName();
		AccessType type = getSkinAccess(skinName);
		// Default and public skins are open to everyone, private ones only to Customize users;
		// privileges compare without case. A skin missing from the configuration is refused even
		// to Customize users.
		if (type != null && ("default".equalsIgnoreCase(type.getPrivilege()) || "public".equalsIgnoreCase(type.getPrivilege())
				|| userInfo.getFeatureOptionsBean().isCustomizeFeature())) {
			return null;
		}
		// An unknown skin and a refused one have different message keys, and both take the skin
		// name as argument.
		MessageItem error = new MessageItem(type == null ? "ERRMSG_SKIN_NOT_FOUND" : "skincustomization.error.skinaccess");
		error.setLocale(userInfo.getLocale());
		error.addArgument(skinName);
		return error;
	}

	public SkinConfig getSkinConfig(String skinName) {
		return SkinConfig.getSkinConfig(context, skinName);
	}

	/** A fresh copy of the skin's configuration, read from its folder. */
	public SkinConfig loadSkinConfig(String skinName) {
		return SkinConfig.read(context, skinName);
	}

	/** Makes the next use of the skin read its configuration again. */
	public void reloadSkin(String skinName) {
		SkinConfig.forget(context, skinName);
	}

	/** The configured skins that have a folder, by name. */
	public Vector<SkinConfig> getSkins() {
		Vector<SkinConfig> skins = new Vector<SkinConfig>();
		// names() is sorted, so the skins come in name order; configured skins without a folder
		// are left out.
		for (String name : names()) {
			if (existsSkinPhysicalDirectory(name)) {
				skins.add(getSkinConfig(name));
			}
		}
		return skins;
	}

	/** The names of the skins every user may choose (default and public ones), sorted. */
	public List<String> getPublicSkins() {
		List<String> skins = new ArrayList<String>();
		for (String name : names()) {
			String privilege = getSkinAccess(name).getPrivilege();
			// The list keeps the sorted order of names().
			if ("default".equalsIgnoreCase(privilege) || "public".equalsIgnoreCase(privilege)) {
				skins.add(name);
			}
		}
		return skins;
	}

	/** The default skin's configuration. */
	public SkinConfig getDefaultSkin() {
		// When several skins are default, the first by name wins. When none is, the fallback skin
		// is used whether it is configured or not.
		for (String name : names()) {
			if ("default".equalsIgnoreCase(getSkinAccess(name).getPrivilege())) {
				return getSkinConfig(name);
			}
		}
		return getSkinConfig(IPortalConsts.DEFAULT_WORKGROUP_SKIN);
	}

	public String getSkinTypeFromSkinName(String skinName) {
		// The type comes from the skin's own skinconfig.xml, not from the access configuration.
		return getSkinConfig(skinName).getType();
	}

	public boolean existsSkinPhysicalDirectory(String skinName) {
		File folder = folder(skinName);
		// Also false for a name that folder() refuses.
		return folder != null && folder.isDirectory();
	}

	public boolean isMarkedForDeletion(String skinName) {
		// The set is static and kept only in memory: a name stays marked until a clone reuses it,
		// and the mark is never saved.
		return markedForDeletion.contains(skinName);
	}

	/** Whether no skin but the one named uses the description. */
	public boolean isUniqueDescription(String description, String skinName) {
		// Only skins with a folder are compared, and descriptions match case-sensitively.
		for (SkinConfig skin : getSkins()) {
			if (!skin.getName().equals(skinName) && skin.getSkin().getDescription().equals(description)) {
				return false;
			}
		}
		return true;
	}

	/** Copies a skin's folder to a new private skin of the same type. */
	public boolean cloneSkin(String from, String to) throws IOException {
		AccessType source = getSkinAccess(from);
		// An unconfigured source, a source without a folder or a target that is no plain folder
		// name fails. An existing target folder is not refused; the copy writes into it.
		if (source == null || !existsSkinPhysicalDirectory(from) || folder(to) == null) {
			return false;
		}
		// The folder is copied before the configuration changes, so an IOException leaves the
		// access map as it was.
		copyFolder(folder(from), folder(to));
		// Unmarking and forgetting stop a reused name from showing as pending deletion or from
		// serving a configuration cached before.
		markedForDeletion.remove(to);
		SkinConfig.forget(context, to);
		synchronized (access) {
			// The clone is private whatever the source's privilege, and it lives only in memory
			// until saveSkinAccessConfig.
			access.put(to, new AccessType("private", source.getSkinType()));
		}
		return true;
	}

	/** Takes a skin out of the configuration and deletes its folder. */
	public void removeSkin(String skinName) {
		synchronized (access) {
			// Access goes first, so the skin is gone from the configuration even when its folder
			// cannot be deleted.
			access.remove(skinName);
		}
		SkinConfig.forget(context, skinName);
		File folder = folder(skinName);
		if (folder != null && folder.exists() && !deleteFolder(folder)) {
			// Files deleted before the failure stay deleted; only the name is kept, as marked.
			markedForDeletion.add(skinName);
		}
	}

	/** Opens a skin to every user or keeps it to the skin editors; the default skin stays as it is. */
	public void setPublic(String skinName, boolean isPublic) {
		synchronized (access) {
			AccessType type = access.get(skinName);
			// A skin missing from the configuration is ignored, and a default skin keeps its
			// privilege.
			if (type != null && !"default".equalsIgnoreCase(type.getPrivilege())) {
				access.put(skinName, new AccessType(isPublic ? "public" : "private", type.getSkinType()));
			}
		}
	}

	/** Makes a configured skin the default one; the former default becomes public. */
	public boolean setDefaultSkin(String skinName) {
		synchronized (access) {
			AccessType type = access.get(skinName);
			if (type == null) {
				return false;
			}
			// Every default is demoted, not just the first, so one default remains. setValue makes
			// no structural change, so the iteration stays valid.
			for (Map.Entry<String, AccessType> entry : access.entrySet()) {
				if ("default".equalsIgnoreCase(entry.getValue().getPrivilege())) {
					entry.setValue(new AccessType("public", entry.getValue().getSkinType()));
				}
			}
			// The skin keeps its type and becomes default whatever its privilege was before.
			access.put(skinName, new AccessType("default", type.getSkinType()));
			return true;
		}
	}

	/** Writes the skin access configuration back to its file. */
	public boolean saveSkinAccessConfig() {
		// getRealPath is null when the application is not unpacked into a folder; nothing is saved
		// then.
		String path = context.getRealPath(SkinManagerEx.CONFIG_FILE);
		if (path == null) {
			return false;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("skinaccess");
			doc.appendChild(root);
			// The lock is held only while the entries are copied into the document; the file is
			// written after it is released.
			synchronized (access) {
				for (Map.Entry<String, AccessType> entry : access.entrySet()) {
					Element skin = doc.createElement("skin");
					skin.setAttribute("name", entry.getKey());
					skin.setAttribute("privilege", entry.getValue().getPrivilege());
					// A skin whose type is null is written without the attribute.
					if (entry.getValue().getSkinType() != null) {
						skin.setAttribute("type", entry.getValue().getSkinType());
					}
					root.appendChild(skin);
				}
			}
			SkinConfig.writeXml(doc, new File(path));
			return true;
		} catch (Exception e) {
			logger.severe("Cannot save " + path + ": " + e);
			return false;
		}
	}

	/** Writes the skin's configuration back to its folder. */
	public boolean saveSkinConfig(String skinName) {
		File folder = folder(skinName);
		try {
			// Writes the cached configuration, so edits must be made on the object that
			// getSkinConfig returns; one from loadSkinConfig is not what gets saved.
			getSkinConfig(skinName).write(folder);
			return true;
		} catch (Exception e) {
			logger.severe("Cannot save the configuration of skin " + skinName + ": " + e);
			return false;
		}
	}

	private List<String> names() {
		synchronized (access) {
			// A sorted copy made under the lock, so callers iterate without holding it.
			List<String> names = new ArrayList<String>(access.keySet());
			Collections.sort(names);
			return names;
		}
	}

	/** The skin's folder; null for a name that is no single folder name. */
	private File folder(String skinName) {
		// Refusing empty names, names starting with "." (which covers "." and "..") and names with
		// either separator keeps the folder directly under the skins folder.
		if (skinName == null || skinName.length() == 0 || skinName.startsWith(".") || skinName.indexOf('/') >= 0
				|| skinName.indexOf('\\') >= 0) {
			return null;
		}
		String path = context.getRealPath(SkinConfig.SKINS_FOLDER + skinName);
		return path == null ? null : new File(path);
	}

	private static void copyFolder(File from, File to) throws IOException {
		// mkdirs is false for a folder that already exists, so only a path that is still no folder
		// fails.
		if (!to.mkdirs() && !to.isDirectory()) {
			throw new IOException("Cannot create " + to);
		}
		File[] files = from.listFiles();
		// listFiles gives null for an unreadable folder, which then copies nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			File target = new File(to, files[i].getName());
			if (files[i].isDirectory()) {
				copyFolder(files[i], target);
			} else {
				// Existing files in the target are overwritten.
				FileUtility.copy(files[i].getPath(), target.getPath());
			}
		}
	}

	private static boolean deleteFolder(File folder) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				// Failures inside are not reported; the folder's own delete then fails while
				// anything is left, and that result is returned.
				deleteFolder(files[i]);
			} else {
				files[i].delete();
			}
		}
		return folder.delete();
	}
}
