package com.obvivio.repository.file;

/**
 * A failure of the repository that holds the portal's files and folders.
 */
public class RepositoryFileException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryFileException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause, so a server fault stays reachable from the repository failure.
	 */
	public RepositoryFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
