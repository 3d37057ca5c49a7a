/*
 * Carries a group name, a user name, result definition strings, an Integer fetch size that may be
 * null and a fetch handle string. The handle has the same type as the one in
 * SelectUserGroupsResponse, so a returned handle can be set here directly.
 */
package com.obvivio.schemas;

public class SelectUserGroups implements java.io.Serializable
{
	private ArrayOfString resultDef;
	private String name;
	private String userName;
	private Integer fetchSize;
	private String fetchHandle;

	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public Integer getFetchSize() { return fetchSize; }
	public void setFetchSize(Integer fetchSize) { this.fetchSize = fetchSize; }
	public String getFetchHandle() { return fetchHandle; }
	public void setFetchHandle(String fetchHandle) { this.fetchHandle = fetchHandle; }
}
