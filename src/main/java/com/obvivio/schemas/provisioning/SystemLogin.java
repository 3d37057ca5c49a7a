/*
 * Serializable request bean for a system login, holding the system password and a numeric
 * encryption level for it through plain getters and setters.
 */
package com.obvivio.schemas.provisioning;

public class SystemLogin implements java.io.Serializable
{
	private String systemPassword;
	private long systemPasswordEncryptLevel;

	public String getSystemPassword() { return systemPassword; }
	public void setSystemPassword(String systemPassword) { this.systemPassword = systemPassword; }
	public long getSystemPasswordEncryptLevel() { return systemPasswordEncryptLevel; }
	public void setSystemPasswordEncryptLevel(long systemPasswordEncryptLevel) { this.systemPasswordEncryptLevel = systemPasswordEncryptLevel; }
}
