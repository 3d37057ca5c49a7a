/*
 * Holds one category choice: a category name, a LocaleInfo and a pattern string, all plain
 * properties with no defaults or validation.
 */
package com.obvivio.schemas;

public class CategoryChoice implements java.io.Serializable
{
	private String category;
	private LocaleInfo localeInfo;
	private String pattern;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public LocaleInfo getLocaleInfo() { return localeInfo; }
	public void setLocaleInfo(LocaleInfo localeInfo) { this.localeInfo = localeInfo; }
	public String getPattern() { return pattern; }
	public void setPattern(String pattern) { this.pattern = pattern; }
}
