/*
 * Wraps a cube handle of a design and reports its data mart, data object and data source by way of
 * the data set the cube reads. Each of those three getters builds a new data-set model on every
 * call through getDataSet, and all three give null when there is no such data set.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.impl.IVDesign;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.TabularCubeHandle;

/**
 * A cube of a design; its data mart, data object and data source are those of its primary data
 * set.
 */
public class IVCube implements IIVCube
{
	private final ReportDesignHandle designHandle;
	private final CubeHandle cubeHandle;

	public IVCube( ReportDesignHandle designHandle, CubeHandle cubeHandle )
	{
		this.designHandle = designHandle;
		this.cubeHandle = cubeHandle;
	}

	public CubeHandle getCubeHandle( )
	{
		return cubeHandle;
	}

	public String getName( )
	{
		return cubeHandle.getName( );
	}

	private IVDataSet getDataSet( )
	{
		// Only a tabular cube names a data set; for any other cube kind, or one with no data set,
		// the result is null.
		DataSetHandle dataSet = cubeHandle instanceof TabularCubeHandle ? ( (TabularCubeHandle) cubeHandle ).getDataSet( ) : null;
		return dataSet == null ? null : new IVDataSet( designHandle, IVDesign.toDataSetHandle( dataSet ) );
	}

	public IIVDataMart getDataMart( )
	{
		IVDataSet dataSet = getDataSet( );
		return dataSet == null ? null : dataSet.getDataMart( );
	}

	public String getDataObject( )
	{
		IVDataSet dataSet = getDataSet( );
		return dataSet == null ? null : dataSet.getDataObject( );
	}

	public String getDataSource( )
	{
		IVDataSet dataSet = getDataSet( );
		return dataSet == null ? null : dataSet.getDataSource( );
	}
}
