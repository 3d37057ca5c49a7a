/*
 * Request bean carrying one UserGroup, which is null until it is set.
 */
package com.obvivio.schemas;

public class CreateUserGroup implements java.io.Serializable
{
	private UserGroup userGroup;

	public UserGroup getUserGroup() { return userGroup; }
	public void setUserGroup(UserGroup userGroup) { this.userGroup = userGroup; }
}
