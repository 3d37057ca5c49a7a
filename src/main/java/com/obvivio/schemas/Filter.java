/*
 * Serializable holder for a ConditionLineList array plus a FilterExpression, with whole-array and
 * indexed accessors.
 */
package com.obvivio.schemas;

public class Filter implements java.io.Serializable
{
	private ConditionLineList[] conditionLineList;
	private FilterExpression expression;

	public ConditionLineList[] getConditionLineList() { return conditionLineList; }
	/**
	 * Indexes straight into the array, so it throws NullPointerException while the array is unset
	 * and ArrayIndexOutOfBoundsException outside 0 to length minus 1.
	 */
	public ConditionLineList getConditionLineList(int i) { return conditionLineList[i]; }
	public void setConditionLineList(ConditionLineList[] conditionLineList) { this.conditionLineList = conditionLineList; }
	/**
	 * Writes into the existing array and cannot grow it; set an array of the needed length first.
	 */
	public void setConditionLineList(int i, ConditionLineList value) { this.conditionLineList[i] = value; }
	public FilterExpression getExpression() { return expression; }
	public void setExpression(FilterExpression expression) { this.expression = expression; }
}
