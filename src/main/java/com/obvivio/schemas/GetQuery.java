/*
 * Serializable bean with two boxed Boolean flags, a supported query features object, and a query
 * file name and id. Because the flags are boxed, each has three states: true, false, or null when
 * never set. The name and the id can both be set at once; nothing here chooses between them or
 * requires either.
 */
package com.obvivio.schemas;

public class GetQuery implements java.io.Serializable
{
	private Boolean groupingEnabled;
	private SupportedQueryFeatures supportedQueryFeatures;
	private Boolean useLatestInfoObject;
	private String queryFileName;
	private String queryFileId;

	public Boolean getGroupingEnabled() { return groupingEnabled; }
	public void setGroupingEnabled(Boolean groupingEnabled) { this.groupingEnabled = groupingEnabled; }
	public SupportedQueryFeatures getSupportedQueryFeatures() { return supportedQueryFeatures; }
	public void setSupportedQueryFeatures(SupportedQueryFeatures supportedQueryFeatures) { this.supportedQueryFeatures = supportedQueryFeatures; }
	public Boolean getUseLatestInfoObject() { return useLatestInfoObject; }
	public void setUseLatestInfoObject(Boolean useLatestInfoObject) { this.useLatestInfoObject = useLatestInfoObject; }
	public String getQueryFileName() { return queryFileName; }
	public void setQueryFileName(String queryFileName) { this.queryFileName = queryFileName; }
	public String getQueryFileId() { return queryFileId; }
	public void setQueryFileId(String queryFileId) { this.queryFileId = queryFileId; }
}
