/*
 * Serializable set of text and border styling values. Colors, sizes, widths, effect, family, style
 * and weight are free strings with no parsing or checks here, so any unit or format passes through
 * as given. Bold, italic and underline are primitive booleans, unlike the boxed flags elsewhere in
 * this package: they default to false and cannot be null, so unset and off look the same.
 */
package com.obvivio.schemas;

public class Font implements java.io.Serializable
{
	private String backgroundColor;
	private boolean bold;
	private String borderColor;
	private String borderStyle;
	private String borderWidth;
	private String color;
	private String effect;
	private String family;
	private boolean italic;
	/**
	 * Kept as a string, so a value such as "12pt" is stored unchanged; comparing or scaling sizes
	 * needs parsing by the caller.
	 */
	private String size;
	private String style;
	private boolean underline;
	private String weight;

	public String getBackgroundColor() { return backgroundColor; }
	public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
	public boolean getBold() { return bold; }
	public void setBold(boolean bold) { this.bold = bold; }
	public String getBorderColor() { return borderColor; }
	public void setBorderColor(String borderColor) { this.borderColor = borderColor; }
	public String getBorderStyle() { return borderStyle; }
	public void setBorderStyle(String borderStyle) { this.borderStyle = borderStyle; }
	public String getBorderWidth() { return borderWidth; }
	public void setBorderWidth(String borderWidth) { this.borderWidth = borderWidth; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getEffect() { return effect; }
	public void setEffect(String effect) { this.effect = effect; }
	public String getFamily() { return family; }
	public void setFamily(String family) { this.family = family; }
	public boolean getItalic() { return italic; }
	public void setItalic(boolean italic) { this.italic = italic; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	public boolean getUnderline() { return underline; }
	public void setUnderline(boolean underline) { this.underline = underline; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
}
