/*
 * Pairs an access right string with a user group name and a user name; all three are free-form
 * strings here, and none is required or checked against the others.
 */
package com.obvivio.schemas;

public class Permission implements java.io.Serializable
{
	private String accessRight;
	private String userGroupName;
	private String userName;

	public String getAccessRight() { return accessRight; }
	public void setAccessRight(String accessRight) { this.accessRight = accessRight; }
	public String getUserGroupName() { return userGroupName; }
	public void setUserGroupName(String userGroupName) { this.userGroupName = userGroupName; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
