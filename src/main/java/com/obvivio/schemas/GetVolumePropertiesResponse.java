/*
 * Serializable bean wrapping a single VolumeProperties object, stored and returned as the same
 * reference.
 */
package com.obvivio.schemas;

public class GetVolumePropertiesResponse implements java.io.Serializable
{
	private VolumeProperties volumeProperties;

	public VolumeProperties getVolumeProperties() { return volumeProperties; }
	public void setVolumeProperties(VolumeProperties volumeProperties) { this.volumeProperties = volumeProperties; }
}
