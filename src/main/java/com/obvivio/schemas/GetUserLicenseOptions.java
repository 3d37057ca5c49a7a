/*
 * Serializable bean holding a single user name string, null until set.
 */
package com.obvivio.schemas;

public class GetUserLicenseOptions implements java.io.Serializable
{
	private String userName;

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
