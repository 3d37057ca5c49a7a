/*
 * Describes a query as a serializable bean: the columns available and selected, filter criteria,
 * sort columns, parameter definitions and values, an output format and two flags. Each list lives
 * in its own array wrapper type, and the class never checks one list against another.
 */
package com.obvivio.schemas;

public class Query implements java.io.Serializable
{
	private ArrayOfColumnDefinition availableColumnList;
	private ArrayOfFilterCriteria filterList;
	private String outputFormat;
	private ArrayOfParameterDefinition parameterDefinitionList;
	/**
	 * Both Boolean flags in this class may be null as well as true or false, and a null becomes a
	 * NullPointerException when unboxed.
	 */
	private Boolean promptOutputFormat;
	/**
	 * Values are held apart from parameterDefinitionList and are not matched against it here.
	 */
	private ArrayOfParameterValue reportParameterList;
	/**
	 * Selected columns are plain strings while available columns use ArrayOfColumnDefinition;
	 * nothing here confirms that a selected name appears among the available ones.
	 */
	private ArrayOfString selectColumnList;
	private ArrayOfSortColumn sortColumnList;
	private Boolean suppressDetailRows;

	public ArrayOfColumnDefinition getAvailableColumnList() { return availableColumnList; }
	public void setAvailableColumnList(ArrayOfColumnDefinition availableColumnList) { this.availableColumnList = availableColumnList; }
	public ArrayOfFilterCriteria getFilterList() { return filterList; }
	public void setFilterList(ArrayOfFilterCriteria filterList) { this.filterList = filterList; }
	public String getOutputFormat() { return outputFormat; }
	public void setOutputFormat(String outputFormat) { this.outputFormat = outputFormat; }
	public ArrayOfParameterDefinition getParameterDefinitionList() { return parameterDefinitionList; }
	public void setParameterDefinitionList(ArrayOfParameterDefinition parameterDefinitionList) { this.parameterDefinitionList = parameterDefinitionList; }
	public Boolean getPromptOutputFormat() { return promptOutputFormat; }
	public void setPromptOutputFormat(Boolean promptOutputFormat) { this.promptOutputFormat = promptOutputFormat; }
	public ArrayOfParameterValue getReportParameterList() { return reportParameterList; }
	public void setReportParameterList(ArrayOfParameterValue reportParameterList) { this.reportParameterList = reportParameterList; }
	public ArrayOfString getSelectColumnList() { return selectColumnList; }
	public void setSelectColumnList(ArrayOfString selectColumnList) { this.selectColumnList = selectColumnList; }
	public ArrayOfSortColumn getSortColumnList() { return sortColumnList; }
	public void setSortColumnList(ArrayOfSortColumn sortColumnList) { this.sortColumnList = sortColumnList; }
	public Boolean getSuppressDetailRows() { return suppressDetailRows; }
	public void setSuppressDetailRows(Boolean suppressDetailRows) { this.suppressDetailRows = suppressDetailRows; }
}
