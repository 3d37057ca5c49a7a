/*
 * Serializable bean of number formatting choices: a CategoryChoice, a rounding mode string, a
 * boxed useSeparator flag, and four Vector-typed fields for decimal places, negative number
 * format, symbol and symbol position. Each getter returns the stored reference, so changes made
 * through it reach this bean, and every field reads null until set.
 */
package com.obvivio.schemas;

public class NumberCategoryChoice implements java.io.Serializable
{
	private CategoryChoice categoryChoice;
	private Vector decimalPlaces;
	private Vector negativeNumberFormat;
	private String roundingMode;
	private Vector symbol;
	private Vector symbolPosition;
	private Boolean useSeparator;

	public CategoryChoice getCategoryChoice() { return categoryChoice; }
	public void setCategoryChoice(CategoryChoice categoryChoice) { this.categoryChoice = categoryChoice; }
	public Vector getDecimalPlaces() { return decimalPlaces; }
	public void setDecimalPlaces(Vector decimalPlaces) { this.decimalPlaces = decimalPlaces; }
	public Vector getNegativeNumberFormat() { return negativeNumberFormat; }
	public void setNegativeNumberFormat(Vector negativeNumberFormat) { this.negativeNumberFormat = negativeNumberFormat; }
	public String getRoundingMode() { return roundingMode; }
	public void setRoundingMode(String roundingMode) { this.roundingMode = roundingMode; }
	public Vector getSymbol() { return symbol; }
	public void setSymbol(Vector symbol) { this.symbol = symbol; }
	public Vector getSymbolPosition() { return symbolPosition; }
	public void setSymbolPosition(Vector symbolPosition) { this.symbolPosition = symbolPosition; }
	public Boolean getUseSeparator() { return useSeparator; }
	public void setUseSeparator(Boolean useSeparator) { this.useSeparator = useSeparator; }
}
