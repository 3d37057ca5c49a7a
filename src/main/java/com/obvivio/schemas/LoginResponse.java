/*
 * Serializable bean holding one authId string, null until set.
 */
package com.obvivio.schemas;

public class LoginResponse implements java.io.Serializable
{
	private String authId;

	public String getAuthId() { return authId; }
	public void setAuthId(String authId) { this.authId = authId; }
}
