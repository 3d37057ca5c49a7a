/*
 * Activation request carrying a single activation code string, stored as given.
 */
package com.obvivio.schemas.provisioning;

public class ActivateiHub implements java.io.Serializable
{
	private String activationCode;

	public String getActivationCode() { return activationCode; }
	public void setActivationCode(String activationCode) { this.activationCode = activationCode; }
}
