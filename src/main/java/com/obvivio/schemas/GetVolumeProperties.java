/*
 * Serializable bean holding a single ArrayOfString result definition, null until set.
 */
package com.obvivio.schemas;

public class GetVolumeProperties implements java.io.Serializable
{
	private ArrayOfString resultDef;

	public ArrayOfString getResultDef() { return resultDef; }
	public void setResultDef(ArrayOfString resultDef) { this.resultDef = resultDef; }
}
