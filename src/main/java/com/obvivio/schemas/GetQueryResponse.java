/*
 * Serializable bean wrapping a single Query reference, null until set.
 */
package com.obvivio.schemas;

public class GetQueryResponse implements java.io.Serializable
{
	private Query query;

	public Query getQuery() { return query; }
	public void setQuery(Query query) { this.query = query; }
}
