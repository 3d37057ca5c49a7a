/*
 * Request naming the object id of a report execution to wait on.
 */
package com.obvivio.schemas;

public class WaitForExecuteReport implements java.io.Serializable
{
	private String objectId;

	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
}
