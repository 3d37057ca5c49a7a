/*
 * Wraps a Record array, which stays null until it is set.
 */
package com.obvivio.schemas;

public class ArrayOfRecord implements java.io.Serializable
{
	private Record[] record;

	public Record[] getRecord() { return record; }
	public void setRecord(Record[] record) { this.record = record; }
}
