/*
 * Read-only view of a column binding: the BIRT computed column handle behind it plus its name,
 * expression, data type and flags.
 */
package com.obvivio.iv.model.binding;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;

/**
 * A column binding of a bound element.
 */
public interface IIVColumnBinding
{
	ComputedColumnHandle getComputedColumnHandle( );

	String getName( );

	String getDisplayName( );

	String getExpression( );

	String getDataType( );

	String getAggregateOn( );

	boolean isInternal( );

	boolean isSharedBinding( );
}
