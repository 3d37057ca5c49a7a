/*
 * Wraps a label handle so the viewer can read the label's font and label metadata; everything else
 * comes from IVReportItem, whose create method returns this type for each LabelHandle.
 */
package com.obvivio.iv.model.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVLabelMetadata;
import com.obvivio.iv.model.IIVLabel;
import com.obvivio.iv.model.chart.IIVChartFont;

import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A label of a design.
 */
public class IVLabel extends IVReportItem implements IIVLabel
{
	public IVLabel( ReportDesignHandle designHandle, LabelHandle label )
	{
		super( designHandle, label );
	}

	/**
	 * Builds a new IVFont over the label's handle on each call, so it reflects the label's current
	 * style.
	 */
	public IIVChartFont getIVFont( )
	{
		return new IVFont( handle );
	}

	@Override
	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return new IVLabelMetadata( this, context );
	}
}
