/*
 * Holds the rename form's values as plain properties. Only the two descriptions have defaults and
 * null guards.
 */
package com.obvivio.activeportal.forms;

/**
 * The rename form of a file or folder: its id, current and new name (without the file
 * extension, kept apart), current and new description.
 */
public class RenameFolderActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	private String folderId;
	private String name;
	private String newName;
	/**
	 * Both descriptions start empty and their setters map null to empty, so getDescription and
	 * getNewDescription never return null. folderId, name, newName and fileExtenstion can still be
	 * null.
	 */
	private String description = "";
	private String newDescription = "";
	private String fileExtenstion;

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewName() {
		return newName;
	}

	/**
	 * Stored as given: nothing here trims it or compares it with name, so an unchanged or blank
	 * name reaches the caller as is.
	 */
	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String getNewDescription() {
		return newDescription;
	}

	public void setNewDescription(String newDescription) {
		this.newDescription = newDescription == null ? "" : newDescription;
	}

	public String getFileExtenstion() {
		return fileExtenstion;
	}

	public void setFileExtenstion(String fileExtenstion) {
		this.fileExtenstion = fileExtenstion;
	}
}
