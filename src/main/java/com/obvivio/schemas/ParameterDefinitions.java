/*
 * Wraps an array of ParameterDefinition objects; the constructor and setter store the caller's
 * array itself, so later changes to that array show through the getter.
 */
package com.obvivio.schemas;

public class ParameterDefinitions implements java.io.Serializable
{
	private ParameterDefinition[] parameterDefinition;

	public ParameterDefinitions()
	{
	}

	public ParameterDefinitions(ParameterDefinition[] parameterDefinition)
	{
		this.parameterDefinition = parameterDefinition;
	}

	public ParameterDefinition[] getParameterDefinition() { return parameterDefinition; }
	public void setParameterDefinition(ParameterDefinition[] parameterDefinition) { this.parameterDefinition = parameterDefinition; }
}
