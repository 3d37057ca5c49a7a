/*
 * Serializable bean holding a user name and a password as plain strings, and returning each as
 * stored.
 */
package com.obvivio.schemas;

public class Login implements java.io.Serializable
{
	private String password;
	private String user;

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
}
