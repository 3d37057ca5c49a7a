package com.obvivio.reportapi.engine;

import java.io.Serializable;

/**
 * Sorts a result set on one column; the direction is "asc" or "desc".
 */
public class SortCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnName;
	/**
	 * Nothing here checks the value, so any string, not only "asc" or "desc", can be set.
	 */
	private String sortDirection;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}
}
