/*
 * Serializable bean naming a single id, a list of ids, a target, a boxed maxVersions and a
 * replaceExisting flag. The single id and the list may both be set.
 */
package com.obvivio.schemas;

public class MoveFile implements java.io.Serializable
{
	private String id;
	private ArrayOfString idList;
	private Long maxVersions;
	/**
	 * Primitive boolean, so it defaults to false when never set, unlike the nullable Boolean of
	 * the same name in NewFile.
	 */
	private boolean replaceExisting;
	private String target;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public ArrayOfString getIdList() { return idList; }
	public void setIdList(ArrayOfString idList) { this.idList = idList; }
	public Long getMaxVersions() { return maxVersions; }
	public void setMaxVersions(Long maxVersions) { this.maxVersions = maxVersions; }
	public boolean getReplaceExisting() { return replaceExisting; }
	public void setReplaceExisting(boolean replaceExisting) { this.replaceExisting = replaceExisting; }
	public String getTarget() { return target; }
	public void setTarget(String target) { this.target = target; }
}
