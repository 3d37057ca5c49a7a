package com.obvivio.repository.file;

/**
 * The user may not reach the item, or the credentials given were refused.
 */
public class RepositoryFilePermissionException extends RepositoryFileException {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged; no item name is added.
	 */
	public RepositoryFilePermissionException(String message) {
		super(message);
	}
}
