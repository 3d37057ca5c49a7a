package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A selector of selector type "slider": its two values are the bounds of a range.
 */
public class IVSliderDataSelector extends IVSelector
{
	/**
	 * Builds on the base selector alone; this class adds no state or behaviour of its own.
	 */
	public IVSliderDataSelector( ReportDesignHandle designHandle, IDataSelectorHandle selectorHandle )
	{
		super( designHandle, selectorHandle );
	}
}
