/*
 * Serializable bean with an output file version name and a boxed replaceLatestVersion flag. The
 * flag reads null, not false, when it was never set, so callers must handle three states.
 */
package com.obvivio.schemas;

public class JobInputDetail implements java.io.Serializable
{
	private String outputFileVersionName;
	private Boolean replaceLatestVersion;

	public String getOutputFileVersionName() { return outputFileVersionName; }
	public void setOutputFileVersionName(String outputFileVersionName) { this.outputFileVersionName = outputFileVersionName; }
	public Boolean getReplaceLatestVersion() { return replaceLatestVersion; }
	public void setReplaceLatestVersion(Boolean replaceLatestVersion) { this.replaceLatestVersion = replaceLatestVersion; }
}
