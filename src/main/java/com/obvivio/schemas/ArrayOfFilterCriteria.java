/*
 * Wraps a FilterCriteria array in one bean; the getter and setter pass the same array reference
 * through.
 */
package com.obvivio.schemas;

public class ArrayOfFilterCriteria implements java.io.Serializable
{
	private FilterCriteria[] filterCriteria;

	public FilterCriteria[] getFilterCriteria() { return filterCriteria; }
	public void setFilterCriteria(FilterCriteria[] filterCriteria) { this.filterCriteria = filterCriteria; }
}
