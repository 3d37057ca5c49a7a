package com.obvivio.da.model.crosstab.impl.util;

import com.obvivio.iv.datatype.JSExpressionUtil;

import java.util.Iterator;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ResultSetColumnHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.LevelHandle;
import org.eclipse.birt.report.model.api.olap.TabularCubeHandle;
import org.eclipse.birt.report.model.api.olap.TabularHierarchyHandle;
import org.eclipse.birt.report.model.api.olap.TabularLevelHandle;

/**
 * Helpers for crosstabs on cubes.
 */
public class DACrosstabUtil
{
	/**
	 * The data type of the column a level shows instead of its key: the type of that column in the
	 * data set of the level's hierarchy (or of the cube), or null when it cannot be found.
	 */
	public static String getLevelDisplayNameDataType( CubeHandle cube, LevelHandle level )
	{
		// Only tabular levels name a display column; any other level gives null.
		if ( !( level instanceof TabularLevelHandle ) )
		{
			return null;
		}
		// The display column is an expression and is reduced to the name of the data field it
		// refers to.
		String column = JSExpressionUtil.expression2DataField( ( (TabularLevelHandle) level ).getDisplayColumnName( ) );
		DataSetHandle dataSet = null;
		if ( level.getContainer( ) instanceof TabularHierarchyHandle )
		{
			dataSet = ( (TabularHierarchyHandle) level.getContainer( ) ).getDataSet( );
		}
		// The hierarchy's data set comes first, and the cube's data set is the fallback.
		if ( dataSet == null && cube instanceof TabularCubeHandle )
		{
			dataSet = ( (TabularCubeHandle) cube ).getDataSet( );
		}
		if ( dataSet == null || column == null )
		{
			return null;
		}
		// Cached metadata is preferred when present. Otherwise the data set's own result set
		// columns are listed.
		Iterator it = dataSet.getCachedMetaDataHandle( ) != null
				? dataSet.getCachedMetaDataHandle( ).getResultSet( ).iterator( )
				: dataSet.resultSetIterator( );
		while ( it.hasNext( ) )
		{
			ResultSetColumnHandle resultColumn = (ResultSetColumnHandle) it.next( );
			// Column names must match exactly, including case.
			if ( column.equals( resultColumn.getColumnName( ) ) )
			{
				return resultColumn.getDataType( );
			}
		}
		return null;
	}
}
