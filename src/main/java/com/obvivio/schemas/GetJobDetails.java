/*
 * Serializable holder for a job id string and an ArrayOfString resultDef, both unchecked and null
 * until set.
 */
package com.obvivio.schemas;

public class GetJobDetails implements java.io.Serializable
{
	private String jobId;
	private ArrayOfString resultDef;

	public String getJobId() { return jobId; }
	public void setJobId(String jobId) { this.jobId = jobId; }
	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
}
