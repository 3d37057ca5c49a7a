/*
 * Serializable bean naming a user, a product family and a list of preference names. All three stay
 * null until set, and none of them is validated here.
 */
package com.obvivio.schemas;

public class GetUserPreference implements java.io.Serializable
{
	private ArrayOfString preferenceNameList;
	private String productFamily;
	private String userName;

	public ArrayOfString getPreferenceNameList() { return preferenceNameList; }
	public void setPreferenceNameList(ArrayOfString preferenceNameList) { this.preferenceNameList = preferenceNameList; }
	public String getProductFamily() { return productFamily; }
	public void setProductFamily(String productFamily) { this.productFamily = productFamily; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
