/*
 * Wraps a ParameterDefinition array in one bean; the setter keeps the caller's array, so later
 * changes to that array show through.
 */
package com.obvivio.schemas;

public class ArrayOfParameterDefinition implements java.io.Serializable
{
	private ParameterDefinition[] parameterDefinition;

	public ParameterDefinition[] getParameterDefinition() { return parameterDefinition; }
	public void setParameterDefinition(ParameterDefinition[] parameterDefinition) { this.parameterDefinition = parameterDefinition; }
}
