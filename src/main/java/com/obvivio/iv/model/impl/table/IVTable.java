/*
 * Wraps a design table for the viewer model, giving typed access to its handle and range-checked
 * column views that read fonts through their cells.
 */
package com.obvivio.iv.model.impl.table;

import com.obvivio.iv.model.IIVBoundElement;
import com.obvivio.iv.model.impl.IVReportItem;
import com.obvivio.iv.model.table.IIVColumn;
import com.obvivio.iv.model.table.IIVTable;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.TableHandle;

/**
 * A table of a design.
 */
public class IVTable extends IVReportItem implements IIVTable, IIVBoundElement
{
	public IVTable( ReportDesignHandle designHandle, TableHandle table )
	{
		super( designHandle, table );
	}

	public TableHandle getTableHandle( )
	{
		return (TableHandle) handle;
	}

	public IIVColumn getColumn( int index )
	{
		// For a table of 3 columns, index 3 or -1 gives null instead of a column view.
		if ( index < 0 || index >= getTableHandle( ).getColumnCount( ) )
		{
			return null;
		}
		return new IVColumn( this, index );
	}
}
