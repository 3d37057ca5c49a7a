/*
 * Serializable bean wrapping preferences as one ArrayOfNameValuePair, stored and returned as the
 * same reference.
 */
package com.obvivio.schemas;

public class GetUserPreferenceResponse implements java.io.Serializable
{
	private ArrayOfNameValuePair preference;

	public ArrayOfNameValuePair getPreference() { return preference; }
	public void setPreference(ArrayOfNameValuePair preference) { this.preference = preference; }
}
