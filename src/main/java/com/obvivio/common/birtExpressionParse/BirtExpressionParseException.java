package com.obvivio.common.birtExpressionParse;

/**
 * A JavaScript expression that cannot be written as a data expression.
 */
public class BirtExpressionParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public BirtExpressionParseException(String message) {
		super(message);
	}
}
