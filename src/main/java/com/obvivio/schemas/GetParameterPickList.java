/*
 * Serializable bean describing a pick-list lookup: the target object, a parameter name, a
 * cascading group name, a filter, the values of preceding parameters, and three paging numbers.
 * The numeric fields are boxed Long, so null means not given and is distinct from zero. Nothing
 * here checks ranges or the relation between startIndex, fetchSize and countLimit.
 */
package com.obvivio.schemas;

public class GetParameterPickList implements java.io.Serializable
{
	private String cascadingGroupName;
	private Long countLimit;
	private Long fetchSize;
	private String filter;
	private ObjectIdentifier object;
	private String parameterName;
	private ArrayOfParameterValue precedingParameterValues;
	private Long startIndex;

	public String getCascadingGroupName() { return cascadingGroupName; }
	public void setCascadingGroupName(String cascadingGroupName) { this.cascadingGroupName = cascadingGroupName; }
	public Long getCountLimit() { return countLimit; }
	public void setCountLimit(Long countLimit) { this.countLimit = countLimit; }
	public Long getFetchSize() { return fetchSize; }
	public void setFetchSize(Long fetchSize) { this.fetchSize = fetchSize; }
	public String getFilter() { return filter; }
	public void setFilter(String filter) { this.filter = filter; }
	public ObjectIdentifier getObject() { return object; }
	public void setObject(ObjectIdentifier object) { this.object = object; }
	public String getParameterName() { return parameterName; }
	public void setParameterName(String parameterName) { this.parameterName = parameterName; }
	public ArrayOfParameterValue getPrecedingParameterValues() { return precedingParameterValues; }
	public void setPrecedingParameterValues(ArrayOfParameterValue precedingParameterValues) { this.precedingParameterValues = precedingParameterValues; }
	public Long getStartIndex() { return startIndex; }
	public void setStartIndex(Long startIndex) { this.startIndex = startIndex; }
}
