/*
 * Wraps a SortColumn array; the reference is stored and returned unchanged.
 */
package com.obvivio.schemas;

public class ArrayOfSortColumn implements java.io.Serializable
{
	private SortColumn[] sortColumn;

	public SortColumn[] getSortColumn() { return sortColumn; }
	public void setSortColumn(SortColumn[] sortColumn) { this.sortColumn = sortColumn; }
}
