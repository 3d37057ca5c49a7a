/*
 * Serves a data set or cube of a mart as both result-set item and its own metadata: each column is
 * a three-string row of name, data type name and label, read by index.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.birt.report.engine.api.IResultSetItem;

import java.util.List;

import org.eclipse.birt.report.data.adapter.api.DataAdapterUtil;
import org.eclipse.birt.report.engine.api.IResultMetaData;

/**
 * A data set or cube of a data mart seen as a result set: its columns' names, data types (BIRT
 * column type names) and labels.
 */
public class IVDataObject implements IResultSetItem, IResultMetaData
{
	private final String name;
	private final boolean cube;
	private final List<String[]> columns;

	public IVDataObject( String name, boolean cube, List<String[]> columns )
	{
		this.name = name;
		this.cube = cube;
		this.columns = columns;
	}

	public boolean isCube( )
	{
		return cube;
	}

	public String getResultSetName( )
	{
		return name;
	}

	public String getResultSetDisplayName( )
	{
		return name;
	}

	public IResultMetaData getResultMetaData( )
	{
		return this;
	}

	public int getColumnCount( )
	{
		return columns.size( );
	}

	public String getColumnName( int index )
	{
		// An index outside 0 to getColumnCount()-1 makes List.get throw IndexOutOfBoundsException.
		return columns.get( index )[0];
	}

	public String getColumnAlias( int index )
	{
		return columns.get( index )[0];
	}

	public int getColumnType( int index )
	{
		// The stored type name is turned into the engine's type code by DataAdapterUtil.
		return DataAdapterUtil.adaptModelDataType( getColumnTypeName( index ) );
	}

	public String getColumnTypeName( int index )
	{
		return columns.get( index )[1];
	}

	public String getColumnLabel( int index )
	{
		String label = columns.get( index )[2];
		// A missing label falls back to the name, which also serves as the alias.
		return label == null ? getColumnName( index ) : label;
	}

	public boolean getAllowExport( int index )
	{
		return true;
	}
}
