/*
 * Bean wrapping an array of operations; the getter returns the stored array itself, not a copy.
 */
package com.obvivio.schemas;

public class Transaction implements java.io.Serializable
{
	private TransactionOperation[] transactionOperation;

	public TransactionOperation[] getTransactionOperation() { return transactionOperation; }
	public void setTransactionOperation(TransactionOperation[] transactionOperation) { this.transactionOperation = transactionOperation; }
}
