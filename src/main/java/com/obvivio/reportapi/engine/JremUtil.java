package com.obvivio.reportapi.engine;

import java.util.LinkedList;

/**
 * Path helpers of the report engine.
 */
public class JremUtil {

	/**
	 * Resolves a repository path against a root folder: a path that starts with "/" (or a missing
	 * root) leaves the path as it is; otherwise the path is joined to the root, e.g.
	 * ("/Apps/sales", "../common/a.rptdesign") gives "/Apps/common/a.rptdesign".
	 */
	public static String resolvePath(String rootPath, String path) {
		// A path starting with a backslash counts as absolute too and comes back unchanged,
		// backslashes included.
		if (path == null || rootPath == null || path.startsWith("/") || path.startsWith("\\"))
			return path;
		return normalizePath(rootPath + "/" + path);
	}

	/**
	 * Resolves the "." and ".." segments of a path ("\" counting as "/"); the result starts with
	 * "/" and never goes above it.
	 */
	public static String normalizePath(String path) {
		LinkedList<String> parts = new LinkedList<String>();
		// Empty segments from doubled or trailing slashes are dropped, e.g. "a//b/" gives "/a/b".
		for (String s : path.replace('\\', '/').split("/")) {
			if (s.length() == 0 || ".".equals(s))
				continue;
			if ("..".equals(s)) {
				// A ".." at the top is dropped, so "/../x" gives "/x".
				if (!parts.isEmpty())
					parts.removeLast();
			} else
				parts.add(s);
		}
		StringBuffer sb = new StringBuffer();
		for (String s : parts)
			sb.append('/').append(s);
		// An empty result, e.g. from "..", is the root "/".
		return sb.length() == 0 ? "/" : sb.toString();
	}
}
