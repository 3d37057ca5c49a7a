/*
 * Serializable holder for a folder id and name, a latest-version-only flag, an ArrayOfString
 * resultDef and a FileSearch. The flag is a boxed Boolean, so null is distinct from false, and the
 * search object is held by reference, so changes made to it after setting show through.
 */
package com.obvivio.schemas;

public class GetFolderItems implements java.io.Serializable
{
	private String folderId;
	private String folderName;
	private Boolean latestVersionOnly;
	private ArrayOfString resultDef;
	private FileSearch search;

	public String getFolderId() { return folderId; }
	public void setFolderId(String folderId) { this.folderId = folderId; }
	public String getFolderName() { return folderName; }
	public void setFolderName(String folderName) { this.folderName = folderName; }
	public Boolean getLatestVersionOnly() { return latestVersionOnly; }
	public void setLatestVersionOnly(Boolean latestVersionOnly) { this.latestVersionOnly = latestVersionOnly; }
	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
	public FileSearch getSearch() { return search; }
	public void setSearch(FileSearch search) { this.search = search; }
}
