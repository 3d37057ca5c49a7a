/*
 * Holds the matched files as an array wrapper, null until setItemList is called.
 */
package com.obvivio.schemas;

public class SelectFilesResponse implements java.io.Serializable
{
	private ArrayOfFile itemList;

	public ArrayOfFile getItemList() { return itemList; }
	public void setItemList(ArrayOfFile itemList) { this.itemList = itemList; }
}
