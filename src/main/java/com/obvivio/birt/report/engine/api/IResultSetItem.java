package com.obvivio.birt.report.engine.api;

/**
 * A result set of a report or data mart, which may come from a cube.
 */
public interface IResultSetItem extends
		org.eclipse.birt.report.engine.api.IResultSetItem
{
	/**
	 * True when the rows come from a cube, not a table.
	 */
	boolean isCube( );
}
