/*
 * Wraps a User array. The indexed accessors work on the held array directly and cannot extend it.
 */
package com.obvivio.schemas;

public class ArrayOfUser implements java.io.Serializable
{
	private User[] user;

	public User[] getUser() { return user; }
	public User getUser(int i) { return user[i]; }
	public void setUser(User[] user) { this.user = user; }
	public void setUser(int i, User value) { this.user[i] = value; }
}
