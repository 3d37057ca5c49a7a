package com.obvivio.iv.model.dashboard;

import com.obvivio.iv.model.IIVElement;

/**
 * A gadget content showing a report item of the design.
 */
public interface IIVDataView extends IIVElement
{
	/**
	 * The report item the view shows; IVGadgetMetadata reports its name and skips it when null.
	 */
	IIVElement getReportlet( );
}
