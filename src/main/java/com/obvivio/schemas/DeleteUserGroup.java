/*
 * Serializable holder for one ArrayOfString name list, with a plain getter and setter and no
 * checks.
 */
package com.obvivio.schemas;

public class DeleteUserGroup implements java.io.Serializable
{
	private ArrayOfString nameList;

	public ArrayOfString getNameList() { return nameList; }
	public void setNameList(ArrayOfString nameList) { this.nameList = nameList; }
}
