/*
 * Bean of two strings that the SOAP stub serializes as elements OnceADay and RunOn.
 */
package com.obvivio.schemas;

public class AbsoluteDate implements java.io.Serializable
{
	private String onceADay;
	private String runOn;

	public String getOnceADay() { return onceADay; }
	public void setOnceADay(String onceADay) { this.onceADay = onceADay; }
	public String getRunOn() { return runOn; }
	public void setRunOn(String runOn) { this.runOn = runOn; }
}
