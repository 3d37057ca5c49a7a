package com.obvivio.iv.model.impl;

import com.obvivio.birt.report.model.api.DataMartDataSetHandle;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVDesignMetadata;
import com.obvivio.iv.model.IIVDesign;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVDashboard;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVParameter;
import com.obvivio.iv.model.impl.dashboard.IVDashboard;
import com.obvivio.iv.model.impl.data.IVCube;
import com.obvivio.iv.model.impl.data.IVDataMart;
import com.obvivio.iv.model.impl.data.IVDataSet;
import com.obvivio.iv.model.impl.data.IVLinkedDataSet;
import com.obvivio.iv.model.impl.data.IVParameter;
import com.obvivio.iv.model.impl.table.IVTable;
import com.obvivio.iv.model.table.IIVTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.olap.CubeHandle;

/**
 * A report design as the viewer sees it: its body items, data sets, cubes, data marts and
 * parameters.
 */
public class IVDesign extends IVElement implements IIVDesign
{
	public IVDesign( ReportDesignHandle designHandle )
	{
		// The design handle is both the design and this element's own handle.
		super( designHandle );
	}

	/**
	 * Overridden so that getId, getName and the view lookups read the design handle; the base
	 * class returns null.
	 */
	@Override
	public DesignElementHandle getElementHandle( )
	{
		return designHandle;
	}

	@Override
	public String getElementTypeString( )
	{
		// Type string for the design itself.
		return "DESIGN"; //$NON-NLS-1$
	}

	@Override
	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		// Unlike the base class, which returns null, the design always has metadata.
		return new IVDesignMetadata( this, context );
	}

	@Override
	public List<IIVElement> getChildren( )
	{
		List<IIVElement> children = new ArrayList<IIVElement>( );
		// Only the body counts; data sets, data sources and other slots are not children.
		for ( Iterator it = designHandle.getBody( ).iterator( ); it.hasNext( ); )
		{
			children.add( IVReportItem.create( designHandle, (DesignElementHandle) it.next( ) ) );
		}
		return children;
	}

	/** The element with the id, or null when the design has none. */
	public IIVElement getElementById( long id )
	{
		// The design itself is answered as this IVDesign, not wrapped through IVReportItem.create.
		if ( id == designHandle.getID( ) )
		{
			return this;
		}
		DesignElementHandle handle = designHandle.getElementByID( id );
		// Any other element found is wrapped by IVReportItem.create, whatever its kind.
		return handle == null ? null : IVReportItem.create( designHandle, handle );
	}

	public List<IIVDataSet> getDataSets( )
	{
		List<IIVDataSet> dataSets = new ArrayList<IIVDataSet>( );
		for ( Object dataSet : designHandle.getAllDataSets( ) )
		{
			// Every data set goes through createDataSet so that linked models and mart data sets
			// get their own handle types.
			dataSets.add( createDataSet( designHandle, (DataSetHandle) dataSet ) );
		}
		return dataSets;
	}

	/** The viewer's data set for a data set of the design: a linked data model or a data set. */
	public static IVDataSet createDataSet( ReportDesignHandle designHandle, DataSetHandle dataSet )
	{
		DataSetHandle handle = toDataSetHandle( dataSet );
		// Only a linked data model becomes IVLinkedDataSet; a mart data set and a plain one both
		// become IVDataSet, keeping the handle toDataSetHandle chose.
		return handle instanceof LinkedDataModelDataSetHandle
				? new IVLinkedDataSet( designHandle, (LinkedDataModelDataSetHandle) handle )
				: new IVDataSet( designHandle, handle );
	}

	/**
	 * The handle that tells what a data set is: a linked data model (it has "categories"), a data
	 * set of a data mart (its data source has a "dataMartURL"), or a plain data set.
	 */
	public static DataSetHandle toDataSetHandle( DataSetHandle dataSet )
	{
		// Order matters here: a data set with categories is taken as a linked data model even when
		// its data source is a data mart.
		if ( dataSet.getProperty( "categories" ) != null ) //$NON-NLS-1$
		{
			// The same module and element are passed, so the typed handle speaks for the same data
			// set.
			return new LinkedDataModelDataSetHandle( dataSet.getModule( ), dataSet.getElement( ) );
		}
		if ( isDataMart( dataSet.getDataSource( ) ) )
		{
			return new DataMartDataSetHandle( dataSet.getModule( ), dataSet.getElement( ) );
		}
		// Neither test matched, so the handle is returned as given.
		return dataSet;
	}

	static boolean isDataMart( DataSourceHandle dataSource )
	{
		// A data source counts as a mart only when it has a dataMartURL property; a null data
		// source is not one.
		return dataSource != null && dataSource.getProperty( "dataMartURL" ) != null; //$NON-NLS-1$
	}

	public List<IIVCube> getCubes( )
	{
		List<IIVCube> cubes = new ArrayList<IIVCube>( );
		for ( Object cube : designHandle.getAllCubes( ) )
		{
			cubes.add( new IVCube( designHandle, (CubeHandle) cube ) );
		}
		return cubes;
	}

	public List<IIVDataMart> getDataMarts( )
	{
		List<IIVDataMart> dataMarts = new ArrayList<IIVDataMart>( );
		for ( Object dataSource : designHandle.getAllDataSources( ) )
		{
			// Only data sources with a dataMartURL become marts; others are skipped, so the list
			// can be empty.
			if ( isDataMart( (DataSourceHandle) dataSource ) )
			{
				DataSourceHandle handle = (DataSourceHandle) dataSource;
				dataMarts.add( new IVDataMart( designHandle,
						new DataMartDataSourceHandle( handle.getModule( ), handle.getElement( ) ) ) );
			}
		}
		return dataMarts;
	}

	public List<IIVParameter> getParameters( )
	{
		List<IIVParameter> parameters = new ArrayList<IIVParameter>( );
		for ( Object parameter : designHandle.getAllParameters( ) )
		{
			// Only ParameterHandle entries are kept; other items of the parameter list are
			// skipped.
			if ( parameter instanceof ParameterHandle )
			{
				parameters.add( new IVParameter( (ParameterHandle) parameter ) );
			}
		}
		return parameters;
	}

	/** The design's dashboard; an empty one is added when the design has none. */
	public IIVDashboard getDashboard( )
	{
		// A new IVDashboard is made on each call.
		return new IVDashboard( designHandle, new DashboardElementFactory( designHandle ).getDashboard( ) );
	}

	public IVTheme getTheme( )
	{
		// A new IVTheme is made on each call; nothing is cached.
		return new IVTheme( designHandle );
	}

	/**
	 * Adds the table at the end of the body; a name already in use gets a unique suffix. The first
	 * Table theme of the design's libraries styles it.
	 */
	public IIVTable createTable( String name, int columnCount, String dataSetName )
			throws IVExecutionException
	{
		try
		{
			TableHandle table = designHandle.getElementFactory( ).newTableItem( name, columnCount );
			// Runs before the add, so the table enters the body under its unique name.
			designHandle.rename( table );
			// A null dataSetName leaves the table unbound.
			if ( dataSetName != null )
			{
				table.setDataSet( designHandle.findDataSet( dataSetName ) );
			}
			ReportItemThemeHandle theme = getTheme( ).getReportItemTheme( "Table", null ); //$NON-NLS-1$
			// Without a Table theme the table is added with no theme set.
			if ( theme != null )
			{
				table.setTheme( theme );
			}
			// Added last, after its name, data set and theme are set; it goes at the end of the
			// body.
			designHandle.getBody( ).add( table );
			return new IVTable( designHandle, table );
		}
		catch ( SemanticException e )
		{
			// Any semantic failure from BIRT comes out wrapped, with error code -1.
			throw new IVExecutionException( e );
		}
	}
}
