/*
 * Serializable bean pairing a list of component types with a list of component identifiers; the
 * two are independent and nothing checks that their lengths match.
 */
package com.obvivio.schemas;

public class GetSavedSearchResponse implements java.io.Serializable
{
	private ArrayOfComponentType searchList;
	private ArrayOfComponentIdentifier selectList;

	public ArrayOfComponentType getSearchList() { return searchList; }
	public void setSearchList(ArrayOfComponentType searchList) { this.searchList = searchList; }
	public ArrayOfComponentIdentifier getSelectList() { return selectList; }
	public void setSelectList(ArrayOfComponentIdentifier selectList) { this.selectList = selectList; }
}
