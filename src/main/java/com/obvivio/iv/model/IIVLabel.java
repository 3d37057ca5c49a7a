package com.obvivio.iv.model;

import com.obvivio.iv.model.chart.IIVChartFont;

/**
 * A label of a design.
 */
public interface IIVLabel extends IIVElement
{
	/**
	 * The label's font in the same IIVChartFont type that charts use.
	 */
	IIVChartFont getIVFont( );
}
