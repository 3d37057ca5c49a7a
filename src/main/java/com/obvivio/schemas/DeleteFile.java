/*
 * Serializable holder for a single id string, an ArrayOfString id list and a name string, each set
 * on its own. No code here checks which are filled or whether they agree, and each starts null.
 */
package com.obvivio.schemas;

public class DeleteFile implements java.io.Serializable
{
	private String id;
	private ArrayOfString idList;
	private String name;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public ArrayOfString getIdList() { return idList; }
	public void setIdList(ArrayOfString idList) { this.idList = idList; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
