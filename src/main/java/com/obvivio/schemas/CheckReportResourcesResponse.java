/*
 * Result of checkReportResources: the missing resources come back as an ArrayOfString, which may
 * be null.
 */
package com.obvivio.schemas;

public class CheckReportResourcesResponse implements java.io.Serializable
{
	private ArrayOfString missingResources;

	public ArrayOfString getMissingResources() { return missingResources; }
	public void setMissingResources(ArrayOfString missingResources) { this.missingResources = missingResources; }
}
