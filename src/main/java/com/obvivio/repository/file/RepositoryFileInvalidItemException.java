package com.obvivio.repository.file;

/**
 * The named file or folder does not exist in the repository.
 */
public class RepositoryFileInvalidItemException extends RepositoryFileException {

	private static final long serialVersionUID = 1L;

	public RepositoryFileInvalidItemException(String item) {
		// The message names the item as passed, a ";n" version suffix included.
		super("The item " + item + " does not exist.");
	}
}
