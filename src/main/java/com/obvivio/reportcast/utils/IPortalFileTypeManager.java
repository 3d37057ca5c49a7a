package com.obvivio.reportcast.utils;

import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.dstruct.FileType;

/**
 * Gives the file types of a repository. The portal's manager knows the types the portal works
 * with, the same for every repository and locale.
 */
public interface IPortalFileTypeManager {

	FileTypes getRepositoryFileTypes(String repositoryType, AcLocale locale, String serverUrl, String volume, String authId, boolean refresh);

	/**
	 * Holder is initialized on first access, so the shared types are built only when a manager is
	 * first asked for.
	 */
	static IPortalFileTypeManager instance() {
		return Holder.MANAGER;
	}

	static FileType getUndefinedFileType() {
		return FileType.UNDEFINED;
	}

	/** The shared manager. */
	final class Holder {
		/**
		 * Built once from the known types and shared by every caller.
		 */
		private static final FileTypes TYPES = new FileTypes(FileType.knownTypes());

		static final IPortalFileTypeManager MANAGER = new IPortalFileTypeManager() {
			// Every argument is ignored, refresh included. All repositories and locales get the
			// same FileTypes object.
			public FileTypes getRepositoryFileTypes(String repositoryType, AcLocale locale, String serverUrl, String volume, String authId, boolean refresh) {
				return TYPES;
			}
		};
	}
}
