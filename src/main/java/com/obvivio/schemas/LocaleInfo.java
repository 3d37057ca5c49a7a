/*
 * Serializable bean holding a country and a language as plain strings; neither is checked against
 * any code list.
 */
package com.obvivio.schemas;

public class LocaleInfo implements java.io.Serializable
{
	private String country;
	private String language;

	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
}
