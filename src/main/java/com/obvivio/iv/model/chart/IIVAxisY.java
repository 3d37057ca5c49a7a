package com.obvivio.iv.model.chart;

import org.eclipse.birt.chart.model.component.Axis;

/**
 * A value (Y) axis of a chart.
 */
public interface IIVAxisY
{
	/**
	 * One of possibly several value axes; IIVBaseChart returns them as an array.
	 */
	Axis getAxis( );
}
