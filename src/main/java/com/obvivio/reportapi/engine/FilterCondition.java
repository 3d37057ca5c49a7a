/*
 * Holds one filter's settings as plain values, with getters and setters and no checks between
 * fields.
 */
package com.obvivio.reportapi.engine;

import java.io.Serializable;

/**
 * One filter on a result set column: the column (or an expression), the operation and its operands.
 */
public class FilterCondition implements Serializable {

	/**
	 * Fixed, so serialized filters stay readable after recompiling while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String columnName;
	private String expression;
	private String operation;
	private String operand1;
	private String operand2;
	/**
	 * An array, unlike the other operands, so it can hold several values. The getter and setter
	 * pass the array itself, not a copy.
	 */
	private String[] operand3;
	private String scriptId;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getOperand1() {
		return operand1;
	}

	public void setOperand1(String operand1) {
		this.operand1 = operand1;
	}

	public String getOperand2() {
		return operand2;
	}

	public void setOperand2(String operand2) {
		this.operand2 = operand2;
	}

	public String[] getOperand3() {
		return operand3;
	}

	public void setOperand3(String[] operand3) {
		this.operand3 = operand3;
	}

	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}
}
