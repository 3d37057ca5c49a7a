/*
 * Carries a user name, an id, a user group name, result definition strings, an Integer fetch size
 * and a fetch handle string, each optional and unchecked here. Because fetchSize is an Integer,
 * unboxing a null into int throws NullPointerException. The handle matches the String type in
 * SelectUsersResponse.
 */
package com.obvivio.schemas;

public class SelectUsers implements java.io.Serializable
{
	private ArrayOfString resultDef;
	private String name;
	private String id;
	private String userGroupName;
	private Integer fetchSize;
	private String fetchHandle;

	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getUserGroupName() { return userGroupName; }
	public void setUserGroupName(String userGroupName) { this.userGroupName = userGroupName; }
	public Integer getFetchSize() { return fetchSize; }
	public void setFetchSize(Integer fetchSize) { this.fetchSize = fetchSize; }
	public String getFetchHandle() { return fetchHandle; }
	public void setFetchHandle(String fetchHandle) { this.fetchHandle = fetchHandle; }
}
