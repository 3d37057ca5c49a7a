/*
 * Serializable holder for one ArrayOfString of file types, null until set.
 */
package com.obvivio.schemas;

public class GetFileTypesResponse implements java.io.Serializable
{
	private ArrayOfString fileTypes;

	public ArrayOfString getFileTypes() { return fileTypes; }
	public void setFileTypes(ArrayOfString fileTypes) { this.fileTypes = fileTypes; }
}
