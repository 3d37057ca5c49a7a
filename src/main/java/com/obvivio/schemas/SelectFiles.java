/*
 * Describes a file selection: a search, a working folder name, a list of result definition strings
 * and two Boolean flags for recursion and latest versions only. The flags are wrappers, so each
 * may be null in addition to true or false, and the class leaves them unset by default.
 */
package com.obvivio.schemas;

public class SelectFiles implements java.io.Serializable
{
	private Boolean latestVersionOnly;
	private Boolean recursive;
	private ArrayOfString resultDef;
	private FileSearch search;
	private String workingFolderName;

	public Boolean getLatestVersionOnly() { return latestVersionOnly; }
	public void setLatestVersionOnly(Boolean latestVersionOnly) { this.latestVersionOnly = latestVersionOnly; }
	public Boolean getRecursive() { return recursive; }
	public void setRecursive(Boolean recursive) { this.recursive = recursive; }
	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
	public FileSearch getSearch() { return search; }
	public void setSearch(FileSearch search) { this.search = search; }
	public String getWorkingFolderName() { return workingFolderName; }
	public void setWorkingFolderName(String workingFolderName) { this.workingFolderName = workingFolderName; }
}
