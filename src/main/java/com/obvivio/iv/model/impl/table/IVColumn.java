/*
 * Reads one column of a table by its position. The header font comes from that column's cell in
 * the table's first header row, and the detail font from its cell in a chosen detail row. Either
 * result is null when the row is missing or the row has no cell at the index.
 */
package com.obvivio.iv.model.impl.table;

import com.obvivio.iv.model.chart.IIVChartFont;
import com.obvivio.iv.model.impl.IVFont;
import com.obvivio.iv.model.table.IIVColumn;
import com.obvivio.schemas.Font;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.SlotHandle;

/**
 * A column of a table, read through its cells: the cell in the first header row and the cells in
 * the detail rows.
 */
public class IVColumn implements IIVColumn
{
	private final IVTable table;
	private final int index;

	IVColumn( IVTable table, int index )
	{
		this.table = table;
		this.index = index;
	}

	public IIVChartFont getHeader( )
	{
		CellHandle cell = getCell( table.getTableHandle( ).getHeader( ), 0 );
		return cell == null ? null : new IVFont( cell );
	}

	public Font getFont( int detailRow )
	{
		// A negative row is clamped to 0, so -1 reads the first detail row.
		CellHandle cell = getCell( table.getTableHandle( ).getDetail( ), Math.max( detailRow, 0 ) );
		return cell == null ? null : new IVFont( cell ).getFont( );
	}

	private CellHandle getCell( SlotHandle rows, int row )
	{
		if ( row >= rows.getCount( ) )
		{
			return null;
		}
		SlotHandle cells = ( (RowHandle) rows.get( row ) ).getCells( );
		return index < cells.getCount( ) ? (CellHandle) cells.get( index ) : null;
	}
}
