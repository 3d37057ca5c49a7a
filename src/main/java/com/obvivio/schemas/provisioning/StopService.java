/*
 * Serializable request bean naming the service to stop and its grace period, with plain getters
 * and setters.
 */
package com.obvivio.schemas.provisioning;

public class StopService implements java.io.Serializable
{
	private long gracePeriod;
	private String service;

	public long getGracePeriod() { return gracePeriod; }
	public void setGracePeriod(long gracePeriod) { this.gracePeriod = gracePeriod; }
	public String getService() { return service; }
	public void setService(String service) { this.service = service; }
}
