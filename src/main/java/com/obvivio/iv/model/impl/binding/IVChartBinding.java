package com.obvivio.iv.model.impl.binding;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;

/**
 * A column binding of a chart: a measure (aggregated value series) or a dimension (category or
 * grouping).
 */
public class IVChartBinding extends IVColumnBinding
{
	public static final int MEASURE = 0;
	public static final int DIMENSION = 1;

	public IVChartBinding( ComputedColumnHandle handle, boolean sharedBinding )
	{
		super( handle, sharedBinding );
	}

	/** MEASURE for an aggregating binding, DIMENSION otherwise. */
	public int getBindingType( )
	{
		// Any aggregate function makes a measure; only a binding with no function is a dimension.
		return handle.getAggregateFunction( ) != null ? MEASURE : DIMENSION;
	}
}
