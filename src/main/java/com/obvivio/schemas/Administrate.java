/*
 * Request bean for administrate, holding an AdminOperation array that is stored and returned as
 * the same reference.
 */
package com.obvivio.schemas;

public class Administrate implements java.io.Serializable
{
	private AdminOperation[] adminOperation;

	public AdminOperation[] getAdminOperation() { return adminOperation; }
	public void setAdminOperation(AdminOperation[] adminOperation) { this.adminOperation = adminOperation; }
}
