/*
 * Serializable wrapper around a single FilterClause, null until set.
 */
package com.obvivio.schemas;

public class FilterExpression implements java.io.Serializable
{
	private FilterClause clause;

	public FilterClause getClause() { return clause; }
	public void setClause(FilterClause clause) { this.clause = clause; }
}
