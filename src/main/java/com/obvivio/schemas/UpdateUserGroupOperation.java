/*
 * Holds one user-group change: a list of user names to assign, null when unset.
 */
package com.obvivio.schemas;

public class UpdateUserGroupOperation implements java.io.Serializable
{
	private ArrayOfString assignedToUsersByName;

	public ArrayOfString getAssignedToUsersByName() { return assignedToUsersByName; }
	public void setAssignedToUsersByName(ArrayOfString assignedToUsersByName) { this.assignedToUsersByName = assignedToUsersByName; }
}
