package com.obvivio.activeportal.forms;

/**
 * The file and folder picker: the folder shown (workingFolder), the item picked in it and its type,
 * what may be picked (browseType "File" lists files only; searchTypeOfFile the file type, or
 * "Directory"), the name filter, and the form of the calling page that takes the pick.
 */
public class BrowseFileActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * These start as "" (the folder as "/"), so the getters return no null before the request sets
	 * them.
	 */
	private String browseType = "";
	private String fileType = "";
	private String filter = "";
	private String from = "";
	/**
	 * Without a file type given, folders are what is searched for.
	 */
	private String searchTypeOfFile = "Directory";
	private String selectedItem = "";
	private String selectedItemType = "";
	private String targetFormName = "";
	private String workingFolder = "/";
	private String fileName = "";
	/**
	 * False by default, so all versions are listed.
	 */
	private boolean latestVersionOnly;

	public String getBrowseType() {
		return browseType;
	}

	public void setBrowseType(String browseType) {
		this.browseType = browseType;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		// Null becomes ""; the same applies to selectedItem and workingFolder, while the other
		// setters keep null.
		this.filter = filter == null ? "" : filter;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSearchTypeOfFile() {
		return searchTypeOfFile;
	}

	public void setSearchTypeOfFile(String searchTypeOfFile) {
		this.searchTypeOfFile = searchTypeOfFile;
	}

	public String getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem == null ? "" : selectedItem;
	}

	public String getSelectedItemType() {
		return selectedItemType;
	}

	public void setSelectedItemType(String selectedItemType) {
		this.selectedItemType = selectedItemType;
	}

	public String getTargetFormName() {
		return targetFormName;
	}

	public void setTargetFormName(String targetFormName) {
		this.targetFormName = targetFormName;
	}

	public String getWorkingFolder() {
		return workingFolder;
	}

	public void setWorkingFolder(String workingFolder) {
		// A null folder becomes "", not the initial "/".
		this.workingFolder = workingFolder == null ? "" : workingFolder;
	}

	/** The full name of the picked item. */
	public String getfileName() {
		// For JavaBeans the property is still called "fileName", because the name after "get" is
		// decapitalized.
		return fileName;
	}

	public void setfileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isLatestVersionOnly() {
		return latestVersionOnly;
	}

	public void setLatestVersionOnly(boolean latestVersionOnly) {
		this.latestVersionOnly = latestVersionOnly;
	}
}
