/*
 * Serializable bean holding one system name string, null until set.
 */
package com.obvivio.schemas;

public class GetSystemInfoResponse implements java.io.Serializable
{
	private String systemName;

	public String getSystemName() { return systemName; }
	public void setSystemName(String systemName) { this.systemName = systemName; }
}
