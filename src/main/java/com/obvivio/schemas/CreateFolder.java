/*
 * Describes a folder to create by its name, a working folder name and a description, all plain
 * strings. Nothing in this class checks that the names are non-empty.
 */
package com.obvivio.schemas;

public class CreateFolder implements java.io.Serializable
{
	private String description;
	private String folderName;
	private String workingFolderName;

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getFolderName() { return folderName; }
	public void setFolderName(String folderName) { this.folderName = folderName; }
	public String getWorkingFolderName() { return workingFolderName; }
	public void setWorkingFolderName(String workingFolderName) { this.workingFolderName = workingFolderName; }
}
