/*
 * Holds an array wrapper of user groups, a fetch handle string and a Long total count; the total
 * is a wrapper, so it may be null and must be checked before unboxing.
 */
package com.obvivio.schemas;

public class SelectUserGroupsResponse implements java.io.Serializable
{
	private String fetchHandle;
	private Long totalCount;
	private ArrayOfUserGroup userGroups;

	public String getFetchHandle() { return fetchHandle; }
	public void setFetchHandle(String fetchHandle) { this.fetchHandle = fetchHandle; }
	public Long getTotalCount() { return totalCount; }
	public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
	public ArrayOfUserGroup getUserGroups() { return userGroups; }
	public void setUserGroups(ArrayOfUserGroup userGroups) { this.userGroups = userGroups; }
}
