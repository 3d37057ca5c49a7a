/*
 * Serializable bean wrapping one ArrayOfString of license options, returned as the same reference
 * that was set.
 */
package com.obvivio.schemas;

public class GetUserLicenseOptionsResponse implements java.io.Serializable
{
	private ArrayOfString licenseOptions;

	public ArrayOfString getLicenseOptions() { return licenseOptions; }
	public void setLicenseOptions(ArrayOfString licenseOptions) { this.licenseOptions = licenseOptions; }
}
