package com.obvivio.birt.report.model.api;

import java.util.Iterator;

import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;

/**
 * A column of a linked data model: a result set column of an origin data set, under an alias.
 */
public class CategoryColumnHandle
{
	private final ModuleHandle module;
	private final JSONObject column;

	CategoryColumnHandle( ModuleHandle module, JSONObject column )
	{
		this.module = module;
		this.column = column;
	}

	public AliasDataSetHandle getAliasDataSet( )
	{
		// With no "dataSet" there is no alias; the alias name defaults to the origin's name.
		String origin = column.optString( "dataSet", null );
		return origin == null ? null : new AliasDataSetHandle( module,
				column.optString( "alias", origin ),
				origin );
	}

	/**
	 * The stored type, else the type of the result set column.
	 */
	public String getDataType( )
	{
		String type = column.optString( "dataType", null );
		// A stored type wins, and the result set column is read only when none is stored.
		ResultSetColumnHandle resultSetColumn = type == null ? getResultSetColumn( ) : null;
		return resultSetColumn == null ? type : resultSetColumn.getDataType( );
	}

	public String getName( )
	{
		return column.optString( "name", null );
	}

	/**
	 * Looks the column up in the origin data set's result set, then in its cached metadata.
	 */
	public ResultSetColumnHandle getResultSetColumn( )
	{
		AliasDataSetHandle alias = getAliasDataSet( );
		DataSetHandle origin = alias == null ? null : alias.getOriginDataSet( );
		if ( origin == null )
		{
			return null;
		}
		// "column" names the origin's column; without it the column's own name is used.
		String name = column.optString( "column", getName( ) );
		ResultSetColumnHandle found = find( origin.resultSetIterator( ), name );
		// The cached metadata is searched only when the design's result set lacks the column.
		if ( found == null && origin.getCachedMetaDataHandle( ) != null )
		{
			found = find( origin.getCachedMetaDataHandle( ).getResultSet( ).iterator( ), name );
		}
		return found;
	}

	private static ResultSetColumnHandle find( Iterator columns, String name )
	{
		while ( columns.hasNext( ) )
		{
			ResultSetColumnHandle candidate = (ResultSetColumnHandle) columns.next( );
			// An exact, case-sensitive match; the first one found wins.
			if ( candidate.getColumnName( ).equals( name ) )
			{
				return candidate;
			}
		}
		return null;
	}
}
