package com.obvivio.reportapi.enginemanager;

import com.obvivio.reportservice.SessionInfo;
import com.obvivio.repository.file.RepositoryFileException;

/**
 * Finds the files of a volume (or of the local repository) for the report engine.
 */
public interface IVolumeManager {

	/**
	 * Checks that the data design of a data mart exists; dataMart is the path without extension.
	 */
	String getDatamartDesignFile(String dataMart, SessionInfo session) throws RepositoryFileException;

	/**
	 * Checks that the data file of a data mart exists, in the given version when specificVersion is set.
	 */
	String getDatamartDataFile(String dataMart, SessionInfo session, boolean specificVersion, int version)
			throws RepositoryFileException;

	/**
	 * No repository lookup, unlike the two checks above, so it throws no RepositoryFileException.
	 */
	String getVolumeAppPath(SessionInfo session);
}
