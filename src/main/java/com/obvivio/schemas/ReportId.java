/*
 * Pairs an id string with a ReportIdType, which is either null or one of that type's two
 * constants.
 */
package com.obvivio.schemas;

public class ReportId implements java.io.Serializable
{
	private String id;
	private ReportIdType type;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public ReportIdType getType() { return type; }
	public void setType(ReportIdType type) { this.type = type; }
}
