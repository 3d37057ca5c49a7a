/*
 * Serializable pair of a FileField, which is FileType, Name or null, and a match string stored as
 * given.
 */
package com.obvivio.schemas;

public class FileCondition implements java.io.Serializable
{
	private FileField field;
	private String match;

	public FileField getField() { return field; }
	public void setField(FileField field) { this.field = field; }
	public String getMatch() { return match; }
	public void setMatch(String match) { this.match = match; }
}
