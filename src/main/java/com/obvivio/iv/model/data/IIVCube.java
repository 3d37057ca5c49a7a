/*
 * Read access to one cube of a design: its BIRT handle, name, data mart, data object and data
 * source.
 */
package com.obvivio.iv.model.data;

import org.eclipse.birt.report.model.api.olap.CubeHandle;

/**
 * A cube of a design.
 */
public interface IIVCube
{
	CubeHandle getCubeHandle( );

	String getName( );

	IIVDataMart getDataMart( );

	String getDataObject( );

	String getDataSource( );
}
