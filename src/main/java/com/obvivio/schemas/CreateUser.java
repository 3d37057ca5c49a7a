/*
 * Request bean carrying one User, which is null until it is set.
 */
package com.obvivio.schemas;

public class CreateUser implements java.io.Serializable
{
	private User user;

	public User getUser() { return user; }
	public void setUser(User user) { this.user = user; }
}
