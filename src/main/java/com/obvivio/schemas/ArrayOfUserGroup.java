/*
 * Wraps a UserGroup array. The indexed setter replaces one slot in place, so an array long enough
 * must be set first.
 */
package com.obvivio.schemas;

public class ArrayOfUserGroup implements java.io.Serializable
{
	private UserGroup[] userGroup;

	public UserGroup[] getUserGroup() { return userGroup; }
	public UserGroup getUserGroup(int i) { return userGroup[i]; }
	public void setUserGroup(UserGroup[] userGroup) { this.userGroup = userGroup; }
	public void setUserGroup(int i, UserGroup value) { this.userGroup[i] = value; }
}
