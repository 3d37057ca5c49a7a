/*
 * Flash gadget metadata that adds only a constructor to IVChartMetadata, which reads the bindings
 * of the item passed in.
 */
package com.obvivio.iv.metadata.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.model.IIVElement;

/**
 * Metadata of a Flash gadget.
 */
public class IVFlashGadgetMetadata extends IVChartMetadata
{
	public IVFlashGadgetMetadata( IIVElement item, IIVContext context )
	{
		super( item, context );
	}
}
