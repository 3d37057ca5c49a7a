package com.obvivio.iv.model.chart;

import org.eclipse.birt.chart.model.component.Axis;

/**
 * The category (X) axis of a chart.
 */
public interface IIVAxisX
{
	/**
	 * Gives the BIRT chart model's Axis rather than a viewer wrapper.
	 */
	Axis getAxis( );
}
