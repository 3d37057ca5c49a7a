/*
 * Wraps a Permission array; the reference is stored and returned unchanged and may be null.
 */
package com.obvivio.schemas;

public class ArrayOfPermission implements java.io.Serializable
{
	private Permission[] permission;

	public Permission[] getPermission() { return permission; }
	public void setPermission(Permission[] permission) { this.permission = permission; }
}
