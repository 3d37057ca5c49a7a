package com.obvivio.iv.model.data;

import com.obvivio.iv.model.dashboard.IIVSelector;

/**
 * A parameter of a data mart.
 */
public interface IIVDataMartParameter extends IIVParameter
{
	/** The design's dashboard selectors that give the parameter its value. */
	IIVSelector[] getSelectors( );
}
