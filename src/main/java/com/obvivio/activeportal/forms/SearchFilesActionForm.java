package com.obvivio.activeportal.forms;

/**
 * The items that a search of the current folder found, with the search's filter.
 */
public class SearchFilesActionForm extends FileListActionForm {

	/**
	 * Adds no fields or methods; everything it holds comes from FileListActionForm.
	 */
	private static final long serialVersionUID = 1L;
}
