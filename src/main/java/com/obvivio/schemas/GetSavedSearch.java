/*
 * Serializable bean carrying two ObjectIdentifier references, a search object and the object it is
 * based on, each null until its setter runs.
 */
package com.obvivio.schemas;

public class GetSavedSearch implements java.io.Serializable
{
	private ObjectIdentifier searchObject;
	private ObjectIdentifier basedOnObject;

	public ObjectIdentifier getSearchObject() { return searchObject; }
	public void setSearchObject(ObjectIdentifier searchObject) { this.searchObject = searchObject; }
	public ObjectIdentifier getBasedOnObject() { return basedOnObject; }
	public void setBasedOnObject(ObjectIdentifier basedOnObject) { this.basedOnObject = basedOnObject; }
}
