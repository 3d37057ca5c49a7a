/*
 * Represents one line of a filter condition: operands, an operator, two value strings, opening and
 * closing bracket flags, a negation flag, a logic operator and a row string. The flags are
 * primitives that default to false, while the strings and the operand array start as null.
 */
package com.obvivio.schemas;

public class ConditionLine implements java.io.Serializable
{
	private FilterOperand[] filterOperand;
	private boolean hasLeftBracket;
	private boolean hasNot;
	private boolean hasRightBracket;
	private String logicOp;
	private String operator;
	private String row;
	/**
	 * Two value slots are kept, and this class never checks whether the operator needs one of
	 * them, both or neither.
	 */
	private String value1;
	private String value2;

	public FilterOperand[] getFilterOperand() { return filterOperand; }
	public FilterOperand getFilterOperand(int i) { return filterOperand[i]; }
	public void setFilterOperand(FilterOperand[] filterOperand) { this.filterOperand = filterOperand; }
	/**
	 * Like the indexed getter, this replaces one slot of the existing array and throws when the
	 * array is unset or too short.
	 */
	public void setFilterOperand(int i, FilterOperand value) { this.filterOperand[i] = value; }
	/**
	 * The boolean getters use the is prefix, which gives bean properties named hasLeftBracket,
	 * hasNot and hasRightBracket.
	 */
	public boolean isHasLeftBracket() { return hasLeftBracket; }
	public void setHasLeftBracket(boolean hasLeftBracket) { this.hasLeftBracket = hasLeftBracket; }
	public boolean isHasNot() { return hasNot; }
	public void setHasNot(boolean hasNot) { this.hasNot = hasNot; }
	public boolean isHasRightBracket() { return hasRightBracket; }
	public void setHasRightBracket(boolean hasRightBracket) { this.hasRightBracket = hasRightBracket; }
	public String getLogicOp() { return logicOp; }
	public void setLogicOp(String logicOp) { this.logicOp = logicOp; }
	public String getOperator() { return operator; }
	public void setOperator(String operator) { this.operator = operator; }
	public String getRow() { return row; }
	public void setRow(String row) { this.row = row; }
	public String getValue1() { return value1; }
	public void setValue1(String value1) { this.value1 = value1; }
	public String getValue2() { return value2; }
	public void setValue2(String value2) { this.value2 = value2; }
}
