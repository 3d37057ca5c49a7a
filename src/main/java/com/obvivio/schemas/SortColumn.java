/*
 * Names a column and gives its sort order as a free-form string that is not checked here.
 */
package com.obvivio.schemas;

public class SortColumn implements java.io.Serializable
{
	private String name;
	private String sortOrder;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSortOrder() { return sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }
}
