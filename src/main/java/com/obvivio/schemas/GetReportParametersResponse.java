/*
 * Serializable bean wrapping one ArrayOfParameterValue list, stored and returned as the same
 * reference.
 */
package com.obvivio.schemas;

public class GetReportParametersResponse implements java.io.Serializable
{
	private ArrayOfParameterValue parameterList;

	public ArrayOfParameterValue getParameterList() { return parameterList; }
	public void setParameterList(ArrayOfParameterValue parameterList) { this.parameterList = parameterList; }
}
