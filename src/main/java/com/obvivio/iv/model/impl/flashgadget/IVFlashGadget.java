/*
 * Wraps a design's FlashGadget extended item as a viewer report item. It differs from its base
 * only in what it hands out: its column bindings become chart bindings, and each call for metadata
 * builds new flash gadget metadata for the given context.
 */
package com.obvivio.iv.model.impl.flashgadget;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVFlashGadgetMetadata;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.impl.IVReportItem;
import com.obvivio.iv.model.impl.binding.IVChartBinding;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A Flash gadget of a design (extended item "FlashGadget").
 */
public class IVFlashGadget extends IVReportItem
{
	public static final String EXTENSION_NAME = "FlashGadget"; //$NON-NLS-1$

	public IVFlashGadget( ReportDesignHandle designHandle, ExtendedItemHandle item )
	{
		super( designHandle, item );
	}

	/**
	 * Each computed column of the item, shared or not, becomes a chart binding that keeps the same
	 * shared flag.
	 */
	@Override
	protected IIVColumnBinding newBinding( ComputedColumnHandle binding, boolean shared )
	{
		return new IVChartBinding( binding, shared );
	}

	@Override
	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return new IVFlashGadgetMetadata( this, context );
	}
}
