/*
 * Serializable holder for an ArrayOfFile item list and a Long total count; the count is stored on
 * its own and is not derived from the list length.
 */
package com.obvivio.schemas;

public class GetFolderItemsResponse implements java.io.Serializable
{
	private ArrayOfFile itemList;
	private Long totalCount;

	public ArrayOfFile getItemList() { return itemList; }
	public void setItemList(ArrayOfFile itemList) { this.itemList = itemList; }
	public Long getTotalCount() { return totalCount; }
	public void setTotalCount(Long totalCount) { this.totalCount = totalCount; }
}
