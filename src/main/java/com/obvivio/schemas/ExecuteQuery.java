/*
 * Serializable holder for an input file id and name, a Query, a NewFile for the requested output
 * and three flags. The flags are boxed Booleans, so each is true, false or null, and nothing here
 * supplies a default for null. No field is validated or checked against another, for example
 * saveOutputFile against requestedOutputFile.
 */
package com.obvivio.schemas;

public class ExecuteQuery implements java.io.Serializable
{
	private String inputFileId;
	private String inputFileName;
	private Query query;
	private Boolean saveOutputFile;
	private NewFile requestedOutputFile;
	private Boolean runLatestVersion;
	private Boolean progressiveViewing;

	public String getInputFileId() { return inputFileId; }
	public void setInputFileId(String inputFileId) { this.inputFileId = inputFileId; }
	public String getInputFileName() { return inputFileName; }
	public void setInputFileName(String inputFileName) { this.inputFileName = inputFileName; }
	public Query getQuery() { return query; }
	public void setQuery(Query query) { this.query = query; }
	public Boolean getSaveOutputFile() { return saveOutputFile; }
	public void setSaveOutputFile(Boolean saveOutputFile) { this.saveOutputFile = saveOutputFile; }
	public NewFile getRequestedOutputFile() { return requestedOutputFile; }
	public void setRequestedOutputFile(NewFile requestedOutputFile) { this.requestedOutputFile = requestedOutputFile; }
	public Boolean getRunLatestVersion() { return runLatestVersion; }
	public void setRunLatestVersion(Boolean runLatestVersion) { this.runLatestVersion = runLatestVersion; }
	public Boolean getProgressiveViewing() { return progressiveViewing; }
	public void setProgressiveViewing(Boolean progressiveViewing) { this.progressiveViewing = progressiveViewing; }
}
