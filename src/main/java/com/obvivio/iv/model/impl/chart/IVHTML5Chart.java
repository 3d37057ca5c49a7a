/*
 * Represents a chart item of the design with extension name "HTML5Chart". Data set, iid and
 * children lookups are forwarded to an IVModelChart, which is built from the item and kept in the
 * inherited helper field. It reports the same "CHART" type string as the other chart wrappers, and
 * each getElementMetadata call builds a new IVHTML5ChartMetadata for the given context.
 */
package com.obvivio.iv.model.impl.chart;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVHTML5ChartMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.data.IIVDataSet;

import java.util.List;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * An HTML5 chart of a design (extended item "HTML5Chart").
 */
public class IVHTML5Chart extends IVBaseChart
{
	public static final String EXTENSION_NAME = "HTML5Chart"; //$NON-NLS-1$

	public IVHTML5Chart( ReportDesignHandle designHandle, ExtendedItemHandle item )
	{
		super( designHandle );
		helper = new IVModelChart( designHandle, item );
	}

	@Override
	public String getElementTypeString( )
	{
		return "CHART"; //$NON-NLS-1$
	}

	public IIVDataSet getDataSet( )
	{
		return helper.getDataSet( );
	}

	@Override
	public String getIid( )
	{
		return helper.getIid( );
	}

	public String getIid( boolean master )
	{
		return helper.getIid( master );
	}

	@Override
	public List<IIVElement> getChildren( )
	{
		return helper.getChildren( );
	}

	@Override
	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return new IVHTML5ChartMetadata( this, context );
	}
}
