/*
 * Serializable holder combining a File, an ArrayOfPermission and an ArrayOfArchiveRule; each part
 * is set separately and may be null, so a reader should not assume all three are present.
 */
package com.obvivio.schemas;

public class GetFileDetailsResponse implements java.io.Serializable
{
	private ArrayOfPermission ACL;
	private ArrayOfArchiveRule archiveRules;
	private File file;

	public ArrayOfPermission getACL() { return ACL; }
	public void setACL(ArrayOfPermission ACL) { this.ACL = ACL; }
	public ArrayOfArchiveRule getArchiveRules() { return archiveRules; }
	public void setArchiveRules(ArrayOfArchiveRule archiveRules) { this.archiveRules = archiveRules; }
	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
}
