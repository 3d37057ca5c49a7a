package com.obvivio.iv.model.table;

import com.obvivio.iv.model.IIVElement;

/**
 * A group of a table.
 */
public interface IIVGroup extends IIVElement
{
	/**
	 * The group's table, typed only as a plain element.
	 */
	IIVElement getTable( );
}
