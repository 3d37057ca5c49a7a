/*
 * Wraps a FileCondition array in one bean; the field stays null until it is set.
 */
package com.obvivio.schemas;

public class ArrayOfFileCondition implements java.io.Serializable
{
	private FileCondition[] fileCondition;

	public FileCondition[] getFileCondition() { return fileCondition; }
	public void setFileCondition(FileCondition[] fileCondition) { this.fileCondition = fileCondition; }
}
