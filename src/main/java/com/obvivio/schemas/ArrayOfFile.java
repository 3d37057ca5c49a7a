/*
 * Wraps an array of this package's File type, not java.io.File. The indexed accessors throw when
 * the array is unset or the index is out of range.
 */
package com.obvivio.schemas;

public class ArrayOfFile implements java.io.Serializable
{
	private File[] file;

	public File[] getFile() { return file; }
	public File getFile(int i) { return file[i]; }
	public void setFile(File[] file) { this.file = file; }
	public void setFile(int i, File value) { this.file[i] = value; }
}
