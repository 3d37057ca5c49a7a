/*
 * Carries a user name, a product family string and preferences as name/value pairs; the pairs are
 * held in one array wrapper, and nothing here checks for duplicate names.
 */
package com.obvivio.schemas;

public class SetUserPreference implements java.io.Serializable
{
	private ArrayOfNameValuePair preference;
	private String productFamily;
	private String userName;

	public ArrayOfNameValuePair getPreference() { return preference; }
	public void setPreference(ArrayOfNameValuePair preference) { this.preference = preference; }
	public String getProductFamily() { return productFamily; }
	public void setProductFamily(String productFamily) { this.productFamily = productFamily; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
