/*
 * Holds an array wrapper of users, a fetch handle string and a Long total count that may be null,
 * so callers must check it before unboxing.
 */
package com.obvivio.schemas;

public class SelectUsersResponse implements java.io.Serializable
{
	private String fetchHandle;
	private Long totalCount;
	private ArrayOfUser users;

	public String getFetchHandle() { return fetchHandle; }
	public void setFetchHandle(String fetchHandle) { this.fetchHandle = fetchHandle; }
	public Long getTotalCount() { return totalCount; }
	public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
	public ArrayOfUser getUsers() { return users; }
	public void setUsers(ArrayOfUser users) { this.users = users; }
}
