/*
 * Serializable bean with one boxed Boolean onlineOnly flag, which reads null until set.
 */
package com.obvivio.schemas;

public class GetSystemMDSInfo implements java.io.Serializable
{
	private Boolean onlineOnly;

	public Boolean getOnlineOnly() { return onlineOnly; }
	public void setOnlineOnly(Boolean onlineOnly) { this.onlineOnly = onlineOnly; }
}
