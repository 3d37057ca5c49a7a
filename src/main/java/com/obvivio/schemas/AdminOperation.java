/*
 * Holds one Transaction and forms a single entry of the array that an Administrate request
 * carries.
 */
package com.obvivio.schemas;

public class AdminOperation implements java.io.Serializable
{
	private Transaction transaction;

	public Transaction getTransaction() { return transaction; }
	public void setTransaction(Transaction transaction) { this.transaction = transaction; }
}
