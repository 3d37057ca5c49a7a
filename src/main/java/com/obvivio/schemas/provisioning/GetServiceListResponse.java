/*
 * Reply holding the service list, each entry a Service with a name and a status.
 */
package com.obvivio.schemas.provisioning;

public class GetServiceListResponse implements java.io.Serializable
{
	private ArrayOfService serviceList;

	public ArrayOfService getServiceList() { return serviceList; }
	public void setServiceList(ArrayOfService serviceList) { this.serviceList = serviceList; }
}
