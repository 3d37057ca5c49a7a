/*
 * Holds one bookmark as three strings: its value, a display name and an element type. All three
 * start as null, and no setter checks its input.
 */
package com.obvivio.schemas;

public class BookMark implements java.io.Serializable
{
	private String bookMarkValue;
	private String displayName;
	private String elementType;

	public String getBookMarkValue() { return bookMarkValue; }
	public void setBookMarkValue(String bookMarkValue) { this.bookMarkValue = bookMarkValue; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getElementType() { return elementType; }
	public void setElementType(String elementType) { this.elementType = elementType; }
}
