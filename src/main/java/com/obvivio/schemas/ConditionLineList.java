/*
 * Wraps a ConditionLine array in its given order. The indexed accessors read or replace one line
 * in place and throw when the array is unset or too short.
 */
package com.obvivio.schemas;

public class ConditionLineList implements java.io.Serializable
{
	private ConditionLine[] conditionLine;

	public ConditionLine[] getConditionLine() { return conditionLine; }
	public ConditionLine getConditionLine(int i) { return conditionLine[i]; }
	public void setConditionLine(ConditionLine[] conditionLine) { this.conditionLine = conditionLine; }
	public void setConditionLine(int i, ConditionLine value) { this.conditionLine[i] = value; }
}
