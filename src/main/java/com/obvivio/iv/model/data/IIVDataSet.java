package com.obvivio.iv.model.data;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.birt.report.model.api.ActionHandle;
import org.eclipse.birt.report.model.api.ColumnHintHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A data set of a design and its columns.
 */
public interface IIVDataSet
{
	/**
	 * Walks the columns; look up a single column with getColumn instead.
	 */
	Iterator<IIVDataSetColumn> columnIterator( );

	ActionHandle getActionHandle( String columnName );

	/** Column hints by category name (null for a plain data set), then by column name or alias. */
	Map<String, Map<String, ColumnHintHandle>> getAllColumnHints( );

	String getAnalysisColumn( String columnName );

	String getAnalysisType( String columnName );

	/**
	 * getBinding and getColumn both look up by name but answer from different sets.
	 */
	IIVDataSetColumn getBinding( String name );

	IIVDataSetColumn getColumn( String name );

	IIVDataMart getDataMart( );

	String getDataObject( );

	DataSetHandle getDataSetHandle( );

	String getDataSource( );

	ReportDesignHandle getDesignHandle( );

	/**
	 * Spelled getID here, while IIVElement has getId; IIVDataSet is not an IIVElement.
	 */
	long getID( );

	String getName( );

	boolean isVisible( );
}
