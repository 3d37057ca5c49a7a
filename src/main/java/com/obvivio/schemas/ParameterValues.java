/*
 * Wraps an array of ParameterValue, which stays null until setParameterValue is called.
 */
package com.obvivio.schemas;

public class ParameterValues implements java.io.Serializable
{
	private ParameterValue[] parameterValue;

	public ParameterValue[] getParameterValue() { return parameterValue; }
	public void setParameterValue(ParameterValue[] parameterValue) { this.parameterValue = parameterValue; }
}
