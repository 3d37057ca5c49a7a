/*
 * Serializable bean pairing an object identifier with an array of Operation entries that can be
 * reached whole or by index.
 */
package com.obvivio.schemas;

public class GetUpdatedObjects implements java.io.Serializable
{
	private ObjectIdentifier object;
	private Operation[] operation;

	public ObjectIdentifier getObject() { return object; }
	public void setObject(ObjectIdentifier object) { this.object = object; }
	public Operation[] getOperation() { return operation; }
	/**
	 * Throws NullPointerException if no array was set, and ArrayIndexOutOfBoundsException for an
	 * index outside it.
	 */
	public Operation getOperation(int i) { return operation[i]; }
	public void setOperation(Operation[] operation) { this.operation = operation; }
	/**
	 * Replaces one slot in place; the array never grows, so set a longer array first to add
	 * entries.
	 */
	public void setOperation(int i, Operation value) { this.operation[i] = value; }
}
