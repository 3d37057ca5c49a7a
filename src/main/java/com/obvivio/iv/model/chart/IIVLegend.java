package com.obvivio.iv.model.chart;

import org.eclipse.birt.chart.model.layout.Legend;

/**
 * The legend of a chart.
 */
public interface IIVLegend
{
	/**
	 * Gives the BIRT chart model's Legend rather than a viewer wrapper.
	 */
	Legend getLegend( );
}
