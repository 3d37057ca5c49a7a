/*
 * Serializable holder for one monitored file path string, with no check of its form.
 */
package com.obvivio.schemas;

public class FileEvent implements java.io.Serializable
{
	private String monitoredFilePath;

	public String getMonitoredFilePath() { return monitoredFilePath; }
	public void setMonitoredFilePath(String monitoredFilePath) { this.monitoredFilePath = monitoredFilePath; }
}
