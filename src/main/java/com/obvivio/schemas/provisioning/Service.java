/*
 * Pairs a service name with its ServiceStatus, which holds a shared Online or Offline instance, or
 * null when unset.
 */
package com.obvivio.schemas.provisioning;

public class Service implements java.io.Serializable
{
	private String serviceName;
	private ServiceStatus serviceStatus;

	public String getServiceName() { return serviceName; }
	public void setServiceName(String serviceName) { this.serviceName = serviceName; }
	public ServiceStatus getServiceStatus() { return serviceStatus; }
	public void setServiceStatus(ServiceStatus serviceStatus) { this.serviceStatus = serviceStatus; }
}
