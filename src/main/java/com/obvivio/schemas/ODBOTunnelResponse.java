/*
 * Serializable bean holding a single connection handle string, stored and returned unchanged.
 */
package com.obvivio.schemas;

public class ODBOTunnelResponse implements java.io.Serializable
{
	private String connectionHandle;

	public String getConnectionHandle() { return connectionHandle; }
	public void setConnectionHandle(String connectionHandle) { this.connectionHandle = connectionHandle; }
}
