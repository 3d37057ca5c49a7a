package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.utils.StaticFuncs;

/**
 * The create-folder form: the command ("createFolder" to create), the new folder's name and
 * description, and the folder to create it in.
 */
public class CreateFolderActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the request sends it, which means no folder is created.
	 */
	private String command;
	private String name;
	private String description;
	/**
	 * Starts as "", and the setter turns null into "", so the getter never returns null.
	 */
	private String workingFolderName = "";

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWorkingFolderName() {
		return workingFolderName;
	}

	public void setWorkingFolderName(String workingFolderName) {
		this.workingFolderName = workingFolderName == null ? "" : workingFolderName;
	}

	/** With fixUTF8 the value is repaired as the request's text is (BaseActionForm.fixUTF8). */
	public void setWorkingFolderName(String workingFolderName, boolean fixUTF8) {
		// The repaired value goes through the plain setter and so gets its null rule.
		setWorkingFolderName(fixUTF8 ? StaticFuncs.fixUTF8(workingFolderName) : workingFolderName);
	}
}
