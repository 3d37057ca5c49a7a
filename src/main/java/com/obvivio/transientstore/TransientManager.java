package com.obvivio.transientstore;

import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.reportcast.utils.StaticFuncs;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * The transient store: a folder on disk (setting TRANSIENT_STORE_PATH, else "iportal-transient"
 * in the temporary folder) holding the documents of reports run without saving their output.
 * Files older than TRANSIENT_STORE_TIMEOUT_MIN minutes (30) are removed whenever a new one is made.
 */
public class TransientManager {

	private static final Logger logger = Logger.getLogger(TransientManager.class.getName());

	private static File getStore() {
		String path = StaticFuncs.getSetting(IPortalConsts.WEBXML_TRANSIENT_STORE_PATH, null);
		return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "iportal-transient");
	}

	/** True when the path names a file inside the transient store. */
	public static boolean isTransientFile(String path) {
		// A relative path is refused before canonicalising, since it would otherwise resolve
		// against the working directory.
		if (path == null || !new File(path).isAbsolute())
			return false;
		try {
			// The separator stops a sibling such as "iportal-transient2" from passing the prefix
			// test. Canonical paths resolve ".." and links first.
			return new File(path).getCanonicalPath().startsWith(getStore().getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** A new, empty file in the store with the given extension; its path is what callers keep. */
	public static String createTransientFile(String extension) throws IOException {
		File store = getStore();
		store.mkdirs();
		// Minutes to milliseconds: 30 gives 1,800,000. A non-numeric setting throws
		// NumberFormatException.
		long timeout = 60L * 1000 * Long.parseLong(StaticFuncs.getSetting(IPortalConsts.WEBXML_TRANSIENT_STORE_TIMEOUT_MIN, "30"));
		long now = System.currentTimeMillis();
		File[] old = store.listFiles();
		// listFiles returns null when the store can't be listed, and the loop then does nothing.
		for (int i = 0; old != null && i < old.length; i++) {
			if (now - old[i].lastModified() > timeout && !old[i].delete())
				logger.fine("cannot remove stale transient file " + old[i]);
		}
		// createTempFile puts a unique part between "report" and the extension, so names don't
		// clash.
		return File.createTempFile("report", "." + extension, store).getPath();
	}
}
