/*
 * Request for createQuery, carrying a NewFile for the query file, the name of a file to base it
 * on, a copy-from-latest-version flag and the Query itself. The flag is a Boolean, so it can be
 * left null instead of false.
 */
package com.obvivio.schemas;

public class CreateQuery implements java.io.Serializable
{
	private NewFile queryFile;
	private String basedOnFileName;
	private Boolean copyFromLatestVersion;
	private Query query;

	public NewFile getQueryFile() { return queryFile; }
	public void setQueryFile(NewFile queryFile) { this.queryFile = queryFile; }
	public String getBasedOnFileName() { return basedOnFileName; }
	public void setBasedOnFileName(String basedOnFileName) { this.basedOnFileName = basedOnFileName; }
	public Boolean getCopyFromLatestVersion() { return copyFromLatestVersion; }
	public void setCopyFromLatestVersion(Boolean copyFromLatestVersion) { this.copyFromLatestVersion = copyFromLatestVersion; }
	public Query getQuery() { return query; }
	public void setQuery(Query query) { this.query = query; }
}
