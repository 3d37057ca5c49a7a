package com.obvivio.activeportal.forms;

/**
 * The move/copy form: the command ("move" or copy), the item (id, or ids of several), its name
 * and new name (files without their extension, kept apart), the folder it comes from, the
 * destination folder, and the version policy (replace the latest, or keep the latest N).
 */
public class MoveFileFolderActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	private String command;
	private String fileFolderId;
	/**
	 * A single id and a list of ids are both held. This form does not decide which one applies
	 * when both are set.
	 */
	private String[] fileFolderIdList;
	private String name;
	private String newName;
	/**
	 * The accessors keep the spelling "fileExtenstion", which is the bean property name pages bind
	 * to.
	 */
	private String fileExtenstion;
	private boolean file;
	/**
	 * fromPath starts as "/" and not null, so a form that never sets it still has a path.
	 */
	private String fromPath = "/";
	private String destinationFolder;
	/**
	 * replacementPolicy defaults to false.
	 */
	private boolean replacementPolicy;
	/**
	 * keepLatest and versions are held as strings. Any number in them is not parsed or checked
	 * here.
	 */
	private String keepLatest;
	private String versions;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getFileFolderId() {
		return fileFolderId;
	}

	public void setFileFolderId(String fileFolderId) {
		this.fileFolderId = fileFolderId;
	}

	public String[] getFileFolderIdList() {
		return fileFolderIdList;
	}

	public void setFileFolderIdList(String[] fileFolderIdList) {
		this.fileFolderIdList = fileFolderIdList;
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

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getFileExtenstion() {
		return fileExtenstion;
	}

	public void setFileExtenstion(String fileExtenstion) {
		this.fileExtenstion = fileExtenstion;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public String getFromPath() {
		return fromPath;
	}

	public void setFromPath(String fromPath) {
		this.fromPath = fromPath;
	}

	public String getDestinationFolder() {
		return destinationFolder;
	}

	public void setDestinationFolder(String destinationFolder) {
		this.destinationFolder = destinationFolder;
	}

	public boolean isReplacementPolicy() {
		return replacementPolicy;
	}

	public void setReplacementPolicy(boolean replacementPolicy) {
		this.replacementPolicy = replacementPolicy;
	}

	public String getKeepLatest() {
		return keepLatest;
	}

	public void setKeepLatest(String keepLatest) {
		this.keepLatest = keepLatest;
	}

	public String getVersions() {
		return versions;
	}

	public void setVersions(String versions) {
		this.versions = versions;
	}
}
