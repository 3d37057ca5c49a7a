package com.obvivio.reportcast.utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import com.obvivio.reportcast.dstruct.FileType;

/**
 * The file types of a repository, by name (case ignored).
 */
public class FileTypes implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, FileType> types = new LinkedHashMap<String, FileType>();

	public FileTypes(Collection<FileType> fileTypes) {
		for (FileType type : fileTypes) {
			// Keys are lower-cased so lookups ignore case. A later type whose name differs only in
			// case replaces the earlier one but keeps the earlier position in iteration.
			types.put(type.getName().toLowerCase(), type);
		}
	}

	/**
	 * The type of the name, or null when the repository has no such type.
	 */
	public FileType getFileType(String name) {
		// A null name gives null rather than failing in toLowerCase.
		return name == null ? null : types.get(name.toLowerCase());
	}

	/**
	 * The type of the name; an undefined type named after it when the repository has none.
	 */
	public FileType getFileTypeNotNull(String name) {
		FileType type = getFileType(name);
		// Never null, so callers can always ask the result for its name.
		return type != null ? type : FileType.forExtension(name);
	}

	public Vector<String> getExecutableTypeNamesList() {
		Vector<String> names = new Vector<String>();
		// Names keep the constructor collection's order and the types' own case.
		for (FileType type : types.values()) {
			if (type.isExecutable()) {
				names.add(type.getName());
			}
		}
		return names;
	}

	/**
	 * The executable type names separated by ", ".
	 */
	public String getExecutableTypeNames() {
		StringBuffer sb = new StringBuffer();
		for (String name : getExecutableTypeNamesList()) {
			// The separator goes before every name but the first: {"a", "b"} gives "a, b", and
			// none gives "".
			sb.append(sb.length() > 0 ? ", " : "").append(name);
		}
		return sb.toString();
	}
}
