/*
 * Serializable holder of per-type format choices: CategoryChoiceList for boolean, date-time and
 * string values, a NumberCategoryChoiceList for numbers, and a ResultSetDataType. Nothing here
 * links resultSetDataType to the list that applies, so a reader picks the matching field itself;
 * all five start null.
 */
package com.obvivio.schemas;

public class Format implements java.io.Serializable
{
	private CategoryChoiceList booleanFormat;
	private CategoryChoiceList dateTimeFormat;
	private NumberCategoryChoiceList numberFormat;
	private ResultSetDataType resultSetDataType;
	private CategoryChoiceList stringFormat;

	public CategoryChoiceList getBooleanFormat() { return booleanFormat; }
	public void setBooleanFormat(CategoryChoiceList booleanFormat) { this.booleanFormat = booleanFormat; }
	public CategoryChoiceList getDateTimeFormat() { return dateTimeFormat; }
	public void setDateTimeFormat(CategoryChoiceList dateTimeFormat) { this.dateTimeFormat = dateTimeFormat; }
	public NumberCategoryChoiceList getNumberFormat() { return numberFormat; }
	public void setNumberFormat(NumberCategoryChoiceList numberFormat) { this.numberFormat = numberFormat; }
	public ResultSetDataType getResultSetDataType() { return resultSetDataType; }
	public void setResultSetDataType(ResultSetDataType resultSetDataType) { this.resultSetDataType = resultSetDataType; }
	public CategoryChoiceList getStringFormat() { return stringFormat; }
	public void setStringFormat(CategoryChoiceList stringFormat) { this.stringFormat = stringFormat; }
}
