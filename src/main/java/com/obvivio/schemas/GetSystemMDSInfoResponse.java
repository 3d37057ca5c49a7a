/*
 * Serializable bean holding one usage info string, stored and returned unchanged.
 */
package com.obvivio.schemas;

public class GetSystemMDSInfoResponse implements java.io.Serializable
{
	private String usageInfo;

	public String getUsageInfo() { return usageInfo; }
	public void setUsageInfo(String usageInfo) { this.usageInfo = usageInfo; }
}
