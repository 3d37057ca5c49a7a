package com.obvivio.birt.flash.charts.model.flashcharts;

import org.eclipse.birt.chart.model.Chart;

/**
 * The model instance of a flash chart item: the chart it draws.
 */
public class FlashChart
{
	private final Chart chart;

	public FlashChart( Chart chart )
	{
		// Stored as given, with no check for null.
		this.chart = chart;
	}

	public Chart getChart( )
	{
		return chart;
	}
}
