/*
 * Serializable holder for one ArrayOfString id list, exposed through a plain getter and setter.
 */
package com.obvivio.schemas;

public class DeleteJob implements java.io.Serializable
{
	private ArrayOfString idList;

	public ArrayOfString getIdList() { return idList; }
	public void setIdList(ArrayOfString idList) { this.idList = idList; }
}
