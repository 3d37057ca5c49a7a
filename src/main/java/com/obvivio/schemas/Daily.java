/*
 * Holds a daily schedule setting as the single onceADay string, left unparsed.
 */
package com.obvivio.schemas;

public class Daily implements java.io.Serializable
{
	private String onceADay;

	public String getOnceADay() { return onceADay; }
	public void setOnceADay(String onceADay) { this.onceADay = onceADay; }
}
