/*
 * Describes repository file types by extension and what the portal may do with each: whether a
 * file can be run, viewed, or have its output converted, and what type running it produces. A
 * static table fills a shared registry in table order. forExtension resolves an extension against
 * the registry, and the is... tests compare the type's name.
 */
package com.obvivio.reportcast.dstruct;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repository file type, known by its extension (its name), with what the portal may do with
 * files of the type.
 */
public class FileType implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Map<String, FileType> KNOWN = new LinkedHashMap<String, FileType>();

	static {
		// name, output type, executable, viewable, output conversion allowed
		String[][] table = { { "rptdesign", "rptdocument", "E", "V", "C" }, { "rptdocument", "", "", "V", "C" },
				{ "rox", "roi", "E", "V", "C" }, { "roi", "", "", "V", "C" }, { "dox", "roi", "E", "V", "" },
				{ "rov", "", "", "", "" }, { "dov", "", "", "", "" }, { "datadesign", "data", "E", "", "" },
				{ "data", "", "", "V", "" }, { "dashboard", "", "", "V", "" }, { "gadget", "", "", "V", "" },
				{ "iob", "", "", "V", "" }, { "cb4", "", "", "V", "" }, { "cvw", "", "", "V", "" },
				{ "odp", "cb4", "E", "", "" }, { "sma", "", "", "V", "" }, { "pdf", "", "", "V", "" },
				{ "xls", "", "", "V", "" }, { "xlsx", "", "", "V", "" }, { "doc", "", "", "V", "" },
				{ "docx", "", "", "V", "" }, { "ppt", "", "", "V", "" }, { "html", "", "", "V", "" },
				{ "htm", "", "", "V", "" }, { "txt", "", "", "V", "" }, { "csv", "", "", "V", "" },
				{ "xml", "", "", "V", "" }, { "png", "", "", "V", "" }, { "jpg", "", "", "V", "" },
				{ "gif", "", "", "V", "" }, { "rptlibrary", "", "", "", "" }, { "rpttemplate", "", "", "", "" } };
		// Each row becomes one type, with a flag set when its column is non-empty; for example
		// {"dox", "roi", "E", "V", ""} is executable and viewable, makes roi output, and allows no
		// conversion.
		for (int i = 0; i < table.length; i++) {
			String[] t = table[i];
			KNOWN.put(t[0], new FileType(t[0], t[1], t[2].length() > 0, t[3].length() > 0, t[4].length() > 0));
		}
	}

	/**
	 * Neither this nor DIRECTORY is put in KNOWN, so knownTypes never lists them.
	 */
	public static final FileType UNDEFINED = new FileType("", "", false, false, false);

	public static final FileType DIRECTORY = new FileType("directory", "", false, false, false);

	private final String name;
	private final String outputType;
	private final boolean executable;
	private final boolean viewable;
	private final boolean outputConversionAllowed;

	public FileType(String name, String outputType, boolean executable, boolean viewable, boolean outputConversionAllowed) {
		this.name = name;
		this.outputType = outputType;
		this.executable = executable;
		this.viewable = viewable;
		this.outputConversionAllowed = outputConversionAllowed;
	}

	/**
	 * The known type of the extension (case ignored), else an undefined type named after it.
	 */
	public static FileType forExtension(String extension) {
		// A null extension becomes the key "", which has no table row, so a new nameless type is
		// returned rather than UNDEFINED.
		String key = extension == null ? "" : extension.toLowerCase();
		// Returns the shared DIRECTORY instance, because isDirectory tests identity and a type
		// built separately with the same name would not count.
		if ("directory".equals(key)) {
			return DIRECTORY;
		}
		FileType type = KNOWN.get(key);
		// An unknown extension such as "ZIP" yields a new type named "zip" with every capability
		// false, and a fresh instance on each call.
		return type != null ? type : new FileType(key, "", false, false, false);
	}

	public static Collection<FileType> knownTypes() {
		// A read-only view backed by the registry, iterated in table order.
		return Collections.unmodifiableCollection(KNOWN.values());
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return name;
	}

	public String getOutputType() {
		return outputType;
	}

	public boolean isExecutable() {
		return executable;
	}

	public boolean isViewable() {
		return viewable;
	}

	public boolean isOutputConversionAllowed() {
		return outputConversionAllowed;
	}

	/**
	 * For example, rptdocument is viewable only and so is actionable, while rov has neither flag
	 * and is not.
	 */
	public boolean isActionable() {
		return executable || viewable;
	}

	public boolean createIODesign() {
		return isInformationObject();
	}

	public boolean isDirectory() {
		return this == DIRECTORY;
	}

	/**
	 * The comparison ignores case, so a type built with the name "RPTDESIGN" still passes
	 * isRPTDESIGN.
	 */
	private boolean is(String ext) {
		return ext.equalsIgnoreCase(name);
	}

	public boolean isBirtDesign() {
		return is("rptdesign");
	}

	public boolean isRPTDESIGN() {
		return is("rptdesign");
	}

	public boolean isCB4() {
		return is("cb4");
	}

	public boolean isCVW() {
		return is("cvw");
	}

	public boolean isODP() {
		return is("odp");
	}

	public boolean isDASHBOARD() {
		return is("dashboard");
	}

	public boolean isGADGET() {
		return is("gadget");
	}

	public boolean isDATA() {
		return is("data");
	}

	public boolean isDATADESIGN() {
		return is("datadesign");
	}

	public boolean isInformationObject() {
		return is("iob");
	}

	public boolean isQuery() {
		return is("dov") || is("rov");
	}

	public boolean isROI() {
		return is("roi");
	}

	public boolean isROV() {
		return is("rov");
	}

	public boolean isROX() {
		return is("rox");
	}
}
