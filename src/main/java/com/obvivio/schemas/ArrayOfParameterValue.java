/*
 * Carries two separate arrays, one of parameter values and one of parameter definitions, each set
 * and read on its own. Nothing here ties entry i of one array to entry i of the other or checks
 * that their lengths match.
 */
package com.obvivio.schemas;

public class ArrayOfParameterValue implements java.io.Serializable
{
	private ParameterValue[] parameterValue;
	private ParameterDefinition[] parameterDefinition;

	public ParameterValue[] getParameterValue() { return parameterValue; }
	public void setParameterValue(ParameterValue[] parameterValue) { this.parameterValue = parameterValue; }
	public ParameterDefinition[] getParameterDefinition() { return parameterDefinition; }
	public void setParameterDefinition(ParameterDefinition[] parameterDefinition) { this.parameterDefinition = parameterDefinition; }
}
