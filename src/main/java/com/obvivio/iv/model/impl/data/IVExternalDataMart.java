package com.obvivio.iv.model.impl.data;

import com.obvivio.iv.model.data.IIVDataMart;

/**
 * A data mart that the design does not bind: its parameters take no values from the design.
 */
public interface IVExternalDataMart extends IIVDataMart
{
}
