/*
 * Serializable holder for one ArrayOfPermission, exposed as ACL.
 */
package com.obvivio.schemas;

public class GetFileACLResponse implements java.io.Serializable
{
	private ArrayOfPermission ACL;

	public ArrayOfPermission getACL() { return ACL; }
	public void setACL(ArrayOfPermission ACL) { this.ACL = ACL; }
}
