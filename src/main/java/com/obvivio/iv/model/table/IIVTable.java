package com.obvivio.iv.model.table;

import com.obvivio.iv.model.IIVElement;

/**
 * A table of a design.
 */
public interface IIVTable extends IIVElement
{
	/** The column at the index, or null when the table has no such column. */
	IIVColumn getColumn( int index );
}
