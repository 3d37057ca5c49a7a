/*
 * HTML5 chart metadata that adds only a constructor to IVChartMetadata, which reads the bindings
 * of the item passed in.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.model.IIVElement;

/**
 * Metadata of an HTML5 chart.
 */
public class IVHTML5ChartMetadata extends IVChartMetadata
{
	public IVHTML5ChartMetadata( IIVElement item, IIVContext context )
	{
		super( item, context );
	}
}
