/*
 * Describes a volume: its name, its resource folder, a security integration option, and the
 * server's build number and version strings.
 */
package com.obvivio.schemas;

public class VolumeProperties implements java.io.Serializable
{
	private String name;
	private String resourceFolder;
	/**
	 * Integer wrapper, so null marks an unset option; this class defines no meaning for the
	 * numbers.
	 */
	private Integer securityIntegrationOption;
	/**
	 * The build number and version are kept as text rather than parsed.
	 */
	private String serverBuildNumber;
	private String serverVersion;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getResourceFolder() { return resourceFolder; }
	public void setResourceFolder(String resourceFolder) { this.resourceFolder = resourceFolder; }
	public Integer getSecurityIntegrationOption() { return securityIntegrationOption; }
	public void setSecurityIntegrationOption(Integer securityIntegrationOption) { this.securityIntegrationOption = securityIntegrationOption; }
	public String getServerBuildNumber() { return serverBuildNumber; }
	public void setServerBuildNumber(String serverBuildNumber) { this.serverBuildNumber = serverBuildNumber; }
	public String getServerVersion() { return serverVersion; }
	public void setServerVersion(String serverVersion) { this.serverVersion = serverVersion; }
}
