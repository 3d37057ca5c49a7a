/*
 * Serializable bean with a day number and a onceADay string.
 */
package com.obvivio.schemas;

public class Monthly implements java.io.Serializable
{
	/**
	 * Primitive int, so an unset day reads 0 rather than null; no range is enforced.
	 */
	private int onDay;
	private String onceADay;

	public int getOnDay() { return onDay; }
	public void setOnDay(int onDay) { this.onDay = onDay; }
	public String getOnceADay() { return onceADay; }
	public void setOnceADay(String onceADay) { this.onceADay = onceADay; }
}
