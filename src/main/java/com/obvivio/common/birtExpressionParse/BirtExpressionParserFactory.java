package com.obvivio.common.birtExpressionParse;

import java.util.Map;

/**
 * Makes expression parsers.
 */
public class BirtExpressionParserFactory {

	private static final BirtExpressionParserFactory INSTANCE = new BirtExpressionParserFactory();

	public static BirtExpressionParserFactory getFactoryInstance() {
		return INSTANCE;
	}

	/**
	 * A parser that knows the data types of the given column names.
	 */
	public BirtExpressionParser getParserInstance(Map columnTypes) {
		return new BirtExpressionParser(columnTypes);
	}
}
