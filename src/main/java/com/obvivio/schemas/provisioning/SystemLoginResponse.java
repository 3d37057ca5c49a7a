/*
 * Serializable reply to a system login, carrying only the returned auth id.
 */
package com.obvivio.schemas.provisioning;

public class SystemLoginResponse implements java.io.Serializable
{
	private String authId;

	public String getAuthId() { return authId; }
	public void setAuthId(String authId) { this.authId = authId; }
}
