/*
 * Wraps one BIRT chart axis so it can be handed out as either an x axis or a y axis, and getAxis
 * returns the wrapped model.
 */
package com.obvivio.iv.model.impl.chart;

import com.obvivio.iv.model.chart.IIVAxisX;
import com.obvivio.iv.model.chart.IIVAxisY;

import org.eclipse.birt.chart.model.component.Axis;

/**
 * An axis of a chart.
 */
public class IVAxis implements IIVAxisX, IIVAxisY
{
	private final Axis axis;

	public IVAxis( Axis axis )
	{
		this.axis = axis;
	}

	public Axis getAxis( )
	{
		return axis;
	}
}
