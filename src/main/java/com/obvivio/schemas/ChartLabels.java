/*
 * Holds a chart title and an autoTitle flag. The flag is a primitive boolean, so it defaults to
 * false.
 */
package com.obvivio.schemas;

public class ChartLabels implements java.io.Serializable
{
	private boolean autoTitle;
	private String title;

	public boolean getAutoTitle() { return autoTitle; }
	public void setAutoTitle(boolean autoTitle) { this.autoTitle = autoTitle; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
