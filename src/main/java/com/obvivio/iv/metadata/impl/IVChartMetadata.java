package com.obvivio.iv.metadata.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.chart.IIVBaseChart;
import com.obvivio.iv.model.impl.IVReportItem;

import java.util.List;

/**
 * Metadata of a chart: its base entry and its bindings.
 */
public class IVChartMetadata extends IVElementMetadata
{
	private final IIVElement chart;

	/**
	 * @param chart a chart, or another report item (a gadget) whose bindings a chart reads
	 */
	public IVChartMetadata( IIVElement chart, IIVContext context )
	{
		super( context );
		this.chart = chart;
	}

	public IIVElement getElement( )
	{
		return chart;
	}

	@Override
	protected List<IIVColumnBinding> getColumnBindings( )
	{
		// Anything that is not an IIVBaseChart is cast to IVReportItem. The constructor must get
		// one of the two, or this throws ClassCastException.
		return chart instanceof IIVBaseChart ? ( (IIVBaseChart) chart ).getColumnBindings( )
				: ( (IVReportItem) chart ).getColumnBindings( );
	}
}
