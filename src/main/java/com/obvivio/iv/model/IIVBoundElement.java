package com.obvivio.iv.model;

import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.data.IIVDataSet;

import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

/**
 * An element bound to a data set or cube, whose design-time filters a dashboard can set.
 */
public interface IIVBoundElement extends IIVElement
{
	IIVDataSet getDataSet( );

	boolean isCubeBased( );

	/**
	 * Filters are set and cleared per column name; clearAllDesignTimeFilters drops all of them at
	 * once, and each can fail.
	 */
	void clearAllDesignTimeFilters( ) throws IVExecutionException;

	void clearDesignTimeFilter( String columnName ) throws IVExecutionException;

	void setDesignTimeFilter( FilterCondition condition, String columnName ) throws IVExecutionException;

	/**
	 * Unlike setDesignTimeFilter, this takes no column name.
	 */
	void setDesignTimeIsTrueFilter( FilterCondition condition ) throws IVExecutionException;
}
