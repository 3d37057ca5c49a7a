/*
 * Groups a new search file, the file it is based on, a list of component identifiers to select and
 * a list of component types to search, as a serializable bean whose fields start null and are
 * never checked against each other.
 */
package com.obvivio.schemas;

public class SaveSearch implements java.io.Serializable
{
	private NewFile searchFile;
	private ObjectIdentifier basedOnFile;
	private ArrayOfComponentIdentifier selectList;
	private ArrayOfComponentType searchList;

	public NewFile getSearchFile() { return searchFile; }
	public void setSearchFile(NewFile searchFile) { this.searchFile = searchFile; }
	public ObjectIdentifier getBasedOnFile() { return basedOnFile; }
	public void setBasedOnFile(ObjectIdentifier basedOnFile) { this.basedOnFile = basedOnFile; }
	public ArrayOfComponentIdentifier getSelectList() { return selectList; }
	public void setSelectList(ArrayOfComponentIdentifier selectList) { this.selectList = selectList; }
	public ArrayOfComponentType getSearchList() { return searchList; }
	public void setSearchList(ArrayOfComponentType searchList) { this.searchList = searchList; }
}
