/*
 * Read-side view of one filter: its column, by name or for SQL, its expression, operator and
 * values, plus flags that tell its kind apart.
 */
package com.obvivio.iv.model;

import com.obvivio.iv.exception.IVExecutionException;

import java.util.List;

/**
 * A filter or slicer of an element.
 */
public interface IIVFilter
{
	String getColumnName( boolean isInSQL ) throws IVExecutionException;

	String getExpression( );

	String getOperator( );

	String getValue1( );

	String getValue2( );

	List<org.eclipse.birt.report.model.api.Expression> getValue1List( );

	boolean isUpdateAggregation( );

	boolean isViewTimeAdvancedFilter( );

	boolean isViewTimeTopBottomFilter( );
}
