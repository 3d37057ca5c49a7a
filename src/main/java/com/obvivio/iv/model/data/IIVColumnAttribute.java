package com.obvivio.iv.model.data;

/**
 * An attribute of a data set column, such as the year of a date column.
 */
public interface IIVColumnAttribute extends IIVDataSetColumn
{
	/**
	 * The column the attribute belongs to, e.g. the date column of a year attribute.
	 */
	String getColumnName( );

	String getFullName( );

	String getFullDisplayName( );
}
