package com.obvivio.iv.model.table;

import com.obvivio.iv.model.chart.IIVChartFont;
import com.obvivio.schemas.Font;

/**
 * A column of a table: its header cell and its detail cells.
 */
public interface IIVColumn
{
	/**
	 * The font of the column's cell in the first header row, or null.
	 */
	IIVChartFont getHeader( );

	/**
	 * The font of the column's detail cell in the given detail row, or of its first detail row when
	 * the row is negative.
	 */
	Font getFont( int detailRow );
}
