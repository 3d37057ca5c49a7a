/*
 * Describes a file update as a set of target selectors (a single id, an id list, a name list and a
 * working folder name) plus a group of operations to apply.
 */
package com.obvivio.schemas;

public class UpdateFile implements java.io.Serializable
{
	private String id;
	/**
	 * The operation group holds the actual changes, as an array of operations.
	 */
	private UpdateFileOperationGroup updateFileOperationGroup;
	/**
	 * applyToContents and recursive are Boolean wrappers, so null means unset and is distinct from
	 * false.
	 */
	private Boolean applyToContents;
	/**
	 * Nothing here checks which selectors are filled, so several of them, or none, may be set
	 * together.
	 */
	private ArrayOfString idList;
	private ArrayOfString nameList;
	private Boolean recursive;
	private String workingFolderName;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public UpdateFileOperationGroup getUpdateFileOperationGroup() { return updateFileOperationGroup; }
	public void setUpdateFileOperationGroup(UpdateFileOperationGroup updateFileOperationGroup) { this.updateFileOperationGroup = updateFileOperationGroup; }
	public Boolean getApplyToContents() { return applyToContents; }
	public void setApplyToContents(Boolean applyToContents) { this.applyToContents = applyToContents; }
	public ArrayOfString getIdList() { return idList; }
	public void setIdList(ArrayOfString idList) { this.idList = idList; }
	public ArrayOfString getNameList() { return nameList; }
	public void setNameList(ArrayOfString nameList) { this.nameList = nameList; }
	public Boolean getRecursive() { return recursive; }
	public void setRecursive(Boolean recursive) { this.recursive = recursive; }
	public String getWorkingFolderName() { return workingFolderName; }
	public void setWorkingFolderName(String workingFolderName) { this.workingFolderName = workingFolderName; }
}
