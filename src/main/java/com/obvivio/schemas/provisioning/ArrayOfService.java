/*
 * Wraps an array of Service beans, returned as the same array reference.
 */
package com.obvivio.schemas.provisioning;

public class ArrayOfService implements java.io.Serializable
{
	private Service[] service;

	public Service[] getService() { return service; }
	public void setService(Service[] service) { this.service = service; }
}
