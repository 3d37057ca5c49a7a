/*
 * Serializable set of search options: a single FileCondition and an ArrayOfFileCondition, a
 * dependent and a required file each given by id or name, a fetch direction, a fetch size and a
 * hidden-object flag. Both condition fields can be set at once, and nothing here decides which
 * applies or how they combine.
 */
package com.obvivio.schemas;

public class FileSearch implements java.io.Serializable
{
	private FileCondition condition;
	private ArrayOfFileCondition conditionArray;
	private String dependentFileId;
	private String dependentFileName;
	/**
	 * A Boolean rather than an enumeration, so only true, false or null are possible; this class
	 * gives neither direction a meaning.
	 */
	private Boolean fetchDirection;
	/**
	 * Boxed Integer with no range check: null, zero and negative sizes are all stored unchanged.
	 */
	private Integer fetchSize;
	private Boolean includeHiddenObject;
	private String requiredFileId;
	private String requiredFileName;

	public FileCondition getCondition() { return condition; }
	public void setCondition(FileCondition condition) { this.condition = condition; }
	public ArrayOfFileCondition getConditionArray() { return conditionArray; }
	public void setConditionArray(ArrayOfFileCondition conditionArray) { this.conditionArray = conditionArray; }
	public String getDependentFileId() { return dependentFileId; }
	public void setDependentFileId(String dependentFileId) { this.dependentFileId = dependentFileId; }
	public String getDependentFileName() { return dependentFileName; }
	public void setDependentFileName(String dependentFileName) { this.dependentFileName = dependentFileName; }
	public Boolean getFetchDirection() { return fetchDirection; }
	public void setFetchDirection(Boolean fetchDirection) { this.fetchDirection = fetchDirection; }
	public Integer getFetchSize() { return fetchSize; }
	public void setFetchSize(Integer fetchSize) { this.fetchSize = fetchSize; }
	public Boolean getIncludeHiddenObject() { return includeHiddenObject; }
	public void setIncludeHiddenObject(Boolean includeHiddenObject) { this.includeHiddenObject = includeHiddenObject; }
	public String getRequiredFileId() { return requiredFileId; }
	public void setRequiredFileId(String requiredFileId) { this.requiredFileId = requiredFileId; }
	public String getRequiredFileName() { return requiredFileName; }
	public void setRequiredFileName(String requiredFileName) { this.requiredFileName = requiredFileName; }
}
