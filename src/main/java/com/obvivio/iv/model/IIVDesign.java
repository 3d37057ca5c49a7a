package com.obvivio.iv.model;

import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.table.IIVTable;

/**
 * A report design as the viewer sees it.
 */
public interface IIVDesign
{
	/**
	 * Adds a table to the design's body, bound to the given data set (or to none when null), with
	 * the given number of columns; the design's table theme styles it.
	 */
	IIVTable createTable( String name, int columnCount, String dataSetName ) throws IVExecutionException;
}
