package com.obvivio.erni.controller.adapter.helper;

import com.obvivio.birt.report.model.api.FlattenLibraryInfo;
import com.obvivio.birt.report.model.api.IFlattenLibraryInfo;
import com.obvivio.erni.context.ERNISessionInfo;
import com.obvivio.erni.exception.ExecutionException;
import com.obvivio.erni.resource.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.report.model.api.LibraryHandle;
import org.eclipse.birt.report.model.api.ModelException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.IncludedLibrary;
import org.eclipse.birt.report.model.api.util.StringUtil;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;

public class ThemeHelper {
	// Message Key
	private static final String MESSGAE_KEY_THEME_NONE_DISPLAY_NAME = "theme.none";
	
	private static final String PREDEFINED_THEME_LIBRARY_FILE_NAME = "ThemesReportItems3.rptlibrary";
	private static final String PREDEFINED_THEME_LIBRARY_NAME_SPACE = StringUtil
			.extractFileName(PREDEFINED_THEME_LIBRARY_FILE_NAME);

	/**
	 * Returns Report Item Theme list.
	 * 
	 * @param handle    handle
	 * @param themeType themeType
	 * @return Report Item Theme list
	 * @throws ExecutionException
	 */
	public static List<ReportItemThemeHandle> getReportItemThemeList(ReportDesignHandle handle, String themeType)
			throws ExecutionException {
		// A null design yields an empty, modifiable list, and no library is added.
		if (handle == null)
			return new ArrayList<ReportItemThemeHandle>();

		// If predefined libraries are not included, prepare to handle a predefined
		// library.
		final URL predefinedLibraryURL = getPredefinedLibraryURL(handle);
		if (predefinedLibraryURL != null) {
			// The predefined library counts as included if the module already holds it at this
			// location, or if a flattened library resolves to it; only when neither holds is it
			// added.
			final boolean nonFlattenFlag = handle.getModule()
					.getLibraryByLocation(predefinedLibraryURL.toString()) == null;
			if (nonFlattenFlag) {
				IFlattenLibraryInfo flattenLibraryInfo = new FlattenLibraryInfo(handle);
				if (flattenLibraryInfo == null
						|| findFlattenedPredefinedLibrary(handle, flattenLibraryInfo.getFlattenLibraries(),
								predefinedLibraryURL) == null)
					includePredefinedLibrary(handle);
			}
		}

		return handle.getVisibleReportItemThemes(1, themeType);
	}

	/**
	 * Returns Report Item Theme list.
	 * 
	 * @param handle handle
	 * @return Report Item Theme list
	 * @throws ExecutionException
	 */
	@SuppressWarnings("unchecked")
	public static List<ReportItemThemeHandle> getReportItemThemeList(ReportItemHandle handle)
			throws ExecutionException {
		// A null item yields an empty, modifiable list.
		if (handle == null)
			return new ArrayList<ReportItemThemeHandle>();

		// Throws ClassCastException if the item belongs to a module that is not a report design.
		ReportDesignHandle moduleHandle = (ReportDesignHandle) handle.getModuleHandle();

		// If predefined libraries are not included, prepare to handle a predefined
		// library.
		final URL predefinedLibraryURL = getPredefinedLibraryURL(moduleHandle);
		if (predefinedLibraryURL != null) {
			final boolean nonFlattenFlag = moduleHandle.getModule()
					.getLibraryByLocation(predefinedLibraryURL.toString()) == null;
			if (nonFlattenFlag) {
				IFlattenLibraryInfo flattenLibraryInfo = new FlattenLibraryInfo(moduleHandle);
				if (flattenLibraryInfo == null
						|| findFlattenedPredefinedLibrary(moduleHandle, flattenLibraryInfo.getFlattenLibraries(),
								predefinedLibraryURL) == null)
					includePredefinedLibrary(moduleHandle);
			}
		}

		// The theme type comes from the item's element definition, so only themes fitting that
		// kind of item are listed.
		return moduleHandle.getVisibleReportItemThemes(1,
				getThemeType(handle));
	}

	/**
	 * Maps the item's element definition to its theme type through the model metadata.
	 */
	private static String getThemeType(ReportItemHandle handle) {
		MetaDataDictionary metaDataDictionary = MetaDataDictionary.getInstance();
		return metaDataDictionary.getThemeType(handle.getDefn());
	}

	private static URL getPredefinedLibraryURL(ReportDesignHandle handle) {
		return getLibraryURL(handle, PREDEFINED_THEME_LIBRARY_FILE_NAME);
	}

	private static URL getLibraryURL(ReportDesignHandle handle, String libraryFileName) {
		// Resource type 2 is passed as given to findResource.
		int type = 2;
		return handle.findResource(libraryFileName, type);
	}

	/**
	 * Include predefined library in this report design.
	 * 
	 * @param handle the handle
	 * @return Included predefined library namespace.
	 * @throws ExecutionException if a Model Error occurs
	 */
	public static String includePredefinedLibrary(ReportDesignHandle handle) throws ExecutionException {
		// Calculate namespace to operate.
		String namespace = PREDEFINED_THEME_LIBRARY_NAME_SPACE;
		// Namespaces are collected from all libraries, not just direct ones, so nested includes
		// are avoided too.
		Set namespaces = new HashSet();
		Iterator itLibrary = handle.getAllLibraries().iterator();
		while (itLibrary.hasNext()) {
			LibraryHandle library = (LibraryHandle) itLibrary.next();
			namespaces.add(library.getNamespace());
		}
		// Appends "_1", "_2", ... until the namespace is unused, so including the library never
		// collides with an existing namespace. The suffix grows cumulatively, e.g. "X", "X_1",
		// "X_1_2".
		int i = 0;
		while (namespaces.contains(namespace)) {
			namespace = namespace + "_" + ++i;
		}

		// Include predefined libraries.
		try {
			handle.includeLibrary(PREDEFINED_THEME_LIBRARY_FILE_NAME, namespace);
		} catch (ModelException e) {
			throw new ExecutionException(e);
		}

		return namespace;
	}

	/**
	 * Find the flattened predefined library in the list.
	 * 
	 * @param handle                 the caller handle
	 * @param flattenLibraries       the flattened library list
	 * @param predefinedLibraryURL   predefined library URL
	 * @return the flattened predefined library if found. <code>null</code> if
	 *         not found.
	 * @throws ExecutionException if an I/O error occurs
	 */
	private static IncludedLibrary findFlattenedPredefinedLibrary(ReportDesignHandle handle,
			List<IncludedLibrary> flattenLibraries, URL predefinedLibraryURL) throws ExecutionException {
		if (flattenLibraries != null) {
			Boolean predefinedLibraryIsFile = null;
			String predefinedLibraryCanonPath = null;
			for (IncludedLibrary flattenLibrary : flattenLibraries) {
				String fileName = flattenLibrary.getFileName();
				// An exact file-name match is returned without resolving any URL.
				if (fileName.equals(PREDEFINED_THEME_LIBRARY_FILE_NAME)) {
					return flattenLibrary;
				}
				// A flattened entry whose name only ends with the library file name may still be
				// the same library under another relative path; it counts only if it resolves to
				// the same URL, or both are file URLs with the same canonical path.
				if (fileName.endsWith(PREDEFINED_THEME_LIBRARY_FILE_NAME)) {
					URL flattenLibraryURL = getLibraryURL(handle, fileName);
					// Entries that cannot be resolved as resources are ignored.
					if (flattenLibraryURL == null) {
						continue;
					}
					if (!flattenLibraryURL.equals(predefinedLibraryURL)) {
						// The predefined URL's protocol and canonical path are computed lazily, at
						// most once per call, and reused for every candidate.
						if (predefinedLibraryIsFile == null) {
							predefinedLibraryIsFile = isFile(predefinedLibraryURL);
						}
						// Non-file URLs have no canonical path to compare, so such a candidate is
						// skipped rather than matched.
						if (!predefinedLibraryIsFile || !isFile(flattenLibraryURL)) {
							continue;
						}
						if (predefinedLibraryCanonPath == null) {
							predefinedLibraryCanonPath = getFileCanonicalPath(predefinedLibraryURL);
						}
						final String flattenPath = getFileCanonicalPath(flattenLibraryURL);
						if (!predefinedLibraryCanonPath.equals(flattenPath)) {
							continue;
						}
					}
					return flattenLibrary;
				}
			}
		}
		return null;
	}

	/**
	 * Only the "file" protocol is treated as a local file.
	 */
	private static boolean isFile(URL url) {
		return "file".equals(url.getProtocol());
	}

	/**
	 * Wraps IOException from path canonicalization as ExecutionException.
	 */
	private static String getFileCanonicalPath(URL url) throws ExecutionException {
		try {
			return new File(url.getFile()).getCanonicalPath();
		} catch (IOException e) {
			throw new ExecutionException(e);
		}
	}

	/**
	 * Apply ReportItemTheme to Report Item.
	 * 
	 * @param handle           the report design handle
	 * @param reportItemHandle the report item handle
	 * @param libraryName      the library name
	 * @param themeName        the theme name
	 * @throws ExecutionException ExecutionException
	 */
	@SuppressWarnings("unchecked")
	public static void applyReportItemTheme(ReportDesignHandle handle, ReportItemHandle reportItemHandle, String libraryName, String themeName)
			throws ExecutionException {
		// An empty theme name leaves the item's current theme untouched.
		if (StringUtil.isEmpty(themeName)) {
			return;
		}

		String qualifiedName = null;

		// If libraryName not exists, try to use predefined library.
		if (StringUtil.isBlank(libraryName) || "ThemesReportItems".equals(libraryName)) {
			List<ReportItemThemeHandle> reportItemThemes = new ArrayList<ReportItemThemeHandle>();
			// The lookup uses the session's design and the fixed type "Chart", not the handle
			// passed in, so it also includes the predefined library into the session design when
			// needed.
			reportItemThemes = getReportItemThemeList(ERNISessionInfo.getReportDesignHandle(), "Chart");

			// First find in the design
			if (reportItemThemes != null && reportItemThemes.size() > 0
					&& hasThemeInReportDesign(reportItemThemes, themeName)) {
				qualifiedName = themeName;
			} else {
				// If exist predefined module library, it does not need to be added.
				LibraryHandle libraryHandle = null;
				List<LibraryHandle> libraries = (List<LibraryHandle>) handle.getLibraries();
				for (LibraryHandle library : libraries) {
					String location = library.getRelativeFileName();
					// A leading slash is stripped so "/ThemesReportItems3.rptlibrary" also matches
					// the bare file name. If several libraries match, the last one wins.
					if (location.startsWith("/")) {
						location = location.substring(1);
					}
					if (PREDEFINED_THEME_LIBRARY_FILE_NAME.equals(location)) {
						libraryHandle = library;
					}
				}

				String predefinedLibraryNamespace;
				if (libraryHandle == null) {
					predefinedLibraryNamespace = StringUtil.extractFileName(PREDEFINED_THEME_LIBRARY_FILE_NAME);

					int i = 0;
					// Unlike includePredefinedLibrary, only direct libraries of the handle are
					// checked for namespace clashes here.
					while (existNamespace(libraries, predefinedLibraryNamespace)) {
						predefinedLibraryNamespace = predefinedLibraryNamespace + "_" + ++i;
					}
					// Add predefined library to module.
					try {
						handle.includeLibrary(PREDEFINED_THEME_LIBRARY_FILE_NAME, predefinedLibraryNamespace);
					} catch (ModelException e) {
						throw new ExecutionException(e);
					}
				} else {
					predefinedLibraryNamespace = libraryHandle.getNamespace();
				}

				// The theme is referenced as namespace-qualified, so it resolves inside the
				// predefined library.
				qualifiedName = StringUtil.buildQualifiedReference(predefinedLibraryNamespace, themeName);
			}
		} else {
			qualifiedName = StringUtil.buildQualifiedReference(libraryName, themeName);
		}

		// Apply ReportItemTheme to Report Item.
		try {
			reportItemHandle.setThemeName(qualifiedName);
		} catch (SemanticException e) {
			throw new ExecutionException(e);
		}
	}

	private static boolean hasThemeInReportDesign(List<ReportItemThemeHandle> reportItemThemes, String themeName) {
		for (ReportItemThemeHandle reportItemTheme : reportItemThemes) {
			if (themeName.equals(reportItemTheme.getQualifiedName())) {
				return true;
			}
		}

		return false;
	}

	private static boolean existNamespace(List<LibraryHandle> libraries, String namespace) {
		for (LibraryHandle library : libraries) {
			if (namespace.equals(library.getNamespace())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if the report has Theme.
	 * 
	 * @return <code>true</code> if report item has theme. <code>false</code> if report item does not have theme.
	 */
	public static boolean hasReportItemTheme(ReportItemHandle reportItemHandle) {
		// true if the item has a theme set.
		return reportItemHandle.getTheme() != null;
	}

	/**
	 * Get message of none theme.
	 */
	public static String getNoneThemeText() {
		return Messages.getString(MESSGAE_KEY_THEME_NONE_DISPLAY_NAME,ERNISessionInfo.getLocale());
	}
}
