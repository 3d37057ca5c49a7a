/*
 * Wraps an ArchiveRule array in one bean; the array is held as passed and may be null.
 */
package com.obvivio.schemas;

public class ArrayOfArchiveRule implements java.io.Serializable
{
	private ArchiveRule[] archiveRule;

	public ArchiveRule[] getArchiveRule() { return archiveRule; }
	public void setArchiveRule(ArchiveRule[] archiveRule) { this.archiveRule = archiveRule; }
}
