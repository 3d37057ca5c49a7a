/*
 * Serializable bean holding a connection handle string and a boxed openConnection flag, which
 * reads null rather than false when never set.
 */
package com.obvivio.schemas;

public class ODBOTunnel implements java.io.Serializable
{
	private String connectionHandle;
	private Boolean openConnection;

	public String getConnectionHandle() { return connectionHandle; }
	public void setConnectionHandle(String connectionHandle) { this.connectionHandle = connectionHandle; }
	public Boolean getOpenConnection() { return openConnection; }
	public void setOpenConnection(Boolean openConnection) { this.openConnection = openConnection; }
}
