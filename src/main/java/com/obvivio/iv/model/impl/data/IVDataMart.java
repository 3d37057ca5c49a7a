/*
 * Models a data mart that a design reaches through a data-mart data source. getDataMartHandle
 * loads the mart's own design once, when the source's URL ends in ".datadesign" and the design's
 * resource locator finds it; cubes, parameters, description and the ACL flag come only from that
 * loaded design. Data sets come from the loaded mart when there is one, and otherwise from the
 * design's data sets on this source; getAllDataSet and getAllLinkedDataModels then split them by
 * kind. Selector queries read the selectors of the design's dashboard.
 */
package com.obvivio.iv.model.impl.data;

import com.obvivio.birt.report.engine.api.IResultSetItem;
import com.obvivio.birt.report.model.api.DataMartDataSourceHandle;
import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVDataMartMetadata;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataMart;
import com.obvivio.iv.model.data.IIVDataMartParameter;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVDataSetColumn;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.iv.model.impl.dashboard.IVDashboard;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ParameterHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.DimensionHandle;
import org.eclipse.birt.report.model.api.olap.LevelHandle;
import org.eclipse.birt.report.model.api.olap.MeasureHandle;

import com.ibm.icu.util.ULocale;

/**
 * A data mart that a design uses through its data mart data source. A mart kept as its design
 * (a .datadesign found through the design's resource locator) is read for its data sets, cubes,
 * parameters and description; of a built mart, the design's data sets reading it are known.
 */
public class IVDataMart extends IVElement implements IIVDataMart
{
	private static final Logger logger = Logger.getLogger( IVDataMart.class.getName( ) );

	private final DataMartDataSourceHandle dataSourceHandle;
	/**
	 * Loaded mart design, null until a load succeeds; martRead records that a load was tried, so a
	 * missing or unreadable mart is not looked up again and stays null for this object's lifetime.
	 */
	private ReportDesignHandle martHandle;
	private boolean martRead;

	public IVDataMart( ReportDesignHandle designHandle, DataMartDataSourceHandle dataSourceHandle )
	{
		super( designHandle );
		this.dataSourceHandle = dataSourceHandle;
	}

	@Override
	public DesignElementHandle getElementHandle( )
	{
		return dataSourceHandle;
	}

	@Override
	public String getElementTypeString( )
	{
		return "DATAMART"; //$NON-NLS-1$
	}

	@Override
	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return new IVDataMartMetadata( this, context );
	}

	public String getDataSourceName( )
	{
		return dataSourceHandle.getName( );
	}

	/** The data source's display label, or its name. */
	public String getTitle( )
	{
		String title = dataSourceHandle.getDisplayLabel( );
		return title == null ? dataSourceHandle.getName( ) : title;
	}

	public String getDescription( )
	{
		// getDataMartHandle must run first: it loads martHandle, which is then read directly.
		return getDataMartHandle( ) == null ? null : martHandle.getDescription( );
	}

	public String getFileName( )
	{
		return dataSourceHandle.getDataMartURL( );
	}

	public String getAccessType( )
	{
		return dataSourceHandle.getAccessType( );
	}

	public int getVersion( )
	{
		return dataSourceHandle.getDataMartVersion( );
	}

	private URL findMart( )
	{
		// Resolved through the design's resource locator as an OTHERS resource; with no file name
		// the result is null, so exists is false.
		return getFileName( ) == null ? null : designHandle.findResource( getFileName( ), IResourceLocator.OTHERS );
	}

	public boolean exists( )
	{
		return findMart( ) != null;
	}

	public boolean isExternal( )
	{
		// The test ignores case: "Sales.DATADESIGN" counts as external just as "sales.datadesign"
		// does.
		return getFileName( ) != null && getFileName( ).toLowerCase( ).endsWith( ".datadesign" ); //$NON-NLS-1$
	}

	public ModuleHandle getDataMartHandle( )
	{
		if ( !martRead )
		{
			martRead = true;
			// Only an external mart is opened; for any other URL martHandle stays null and callers
			// fall back to the design.
			URL url = isExternal( ) ? findMart( ) : null;
			if ( url != null )
			{
				try
				{
					InputStream in = url.openStream( );
					try
					{
						// The stream opened above is closed in the finally block whether or not
						// parsing succeeds; the URL string is passed as the design's file name.
						martHandle = new SessionHandle( ULocale.getDefault( ) ).openDesign( url.toString( ), in );
					}
					finally
					{
						in.close( );
					}
				}
				catch ( IOException e )
				{
					// Read failures are logged, not thrown: callers see null and use their
					// fallbacks.
					logger.log( Level.WARNING, "Cannot read data mart " + url, e ); //$NON-NLS-1$
				}
				catch ( DesignFileException e )
				{
					logger.log( Level.WARNING, "Cannot read data mart " + url, e ); //$NON-NLS-1$
				}
			}
		}
		return martHandle;
	}

	/** The mart's data sets, or the design's data sets reading the mart when its design is unknown. */
	private List<DataSetHandle> getDataSetHandles( )
	{
		List<DataSetHandle> dataSets = new ArrayList<DataSetHandle>( );
		ModuleHandle mart = getDataMartHandle( );
		for ( Object dataSet : mart != null ? mart.getAllDataSets( ) : designHandle.getAllDataSets( ) )
		{
			// With a loaded mart, every one of its data sets is kept; otherwise only the design's
			// data sets whose data source name matches this source's name.
			if ( mart != null || getDataSourceName( ).equals( ( (DataSetHandle) dataSet ).getDataSourceName( ) ) )
			{
				dataSets.add( IVDesign.toDataSetHandle( (DataSetHandle) dataSet ) );
			}
		}
		return dataSets;
	}

	private ReportDesignHandle getDataDesign( )
	{
		// The module the data-set models are built against, matching where getDataSetHandles took
		// them from.
		return getDataMartHandle( ) != null ? martHandle : designHandle;
	}

	public boolean isReferenced( )
	{
		// Checks the design only, even when the mart is loaded: true as soon as one data set names
		// this data source.
		for ( Object dataSet : designHandle.getAllDataSets( ) )
		{
			if ( getDataSourceName( ).equals( ( (DataSetHandle) dataSet ).getDataSourceName( ) ) )
			{
				return true;
			}
		}
		return false;
	}

	public boolean isEnableACL( )
	{
		// String.valueOf turns an unset property into "null", so only a value whose string form is
		// exactly "true" enables ACL.
		return getDataMartHandle( ) != null && "true".equals( String.valueOf( martHandle.getProperty( "enableACL" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<IIVCube> getAllCubes( )
	{
		List<IIVCube> cubes = new ArrayList<IIVCube>( );
		// Without a loaded mart there are no cubes: the design's own cubes are never listed.
		if ( getDataMartHandle( ) != null )
		{
			for ( Object cube : martHandle.getAllCubes( ) )
			{
				cubes.add( new IVCube( martHandle, (CubeHandle) cube ) );
			}
		}
		return cubes;
	}

	public List<IIVDataSet> getAllDataSet( )
	{
		List<IIVDataSet> dataSets = new ArrayList<IIVDataSet>( );
		for ( DataSetHandle dataSet : getDataSetHandles( ) )
		{
			// Linked data models are kept out here and listed by getAllLinkedDataModels, so the
			// two lists split the same handles between them.
			if ( !( dataSet instanceof LinkedDataModelDataSetHandle ) )
			{
				dataSets.add( new IVDataSet( getDataDesign( ), dataSet ) );
			}
		}
		return dataSets;
	}

	public List<IVLinkedDataSet> getAllLinkedDataModels( )
	{
		List<IVLinkedDataSet> models = new ArrayList<IVLinkedDataSet>( );
		for ( DataSetHandle dataSet : getDataSetHandles( ) )
		{
			if ( dataSet instanceof LinkedDataModelDataSetHandle )
			{
				models.add( new IVLinkedDataSet( getDataDesign( ), (LinkedDataModelDataSetHandle) dataSet, this ) );
			}
		}
		return models;
	}

	public Collection<IIVDataMartParameter> getAllParameters( )
	{
		List<IIVDataMartParameter> parameters = new ArrayList<IIVDataMartParameter>( );
		if ( getDataMartHandle( ) != null )
		{
			// The selectors are read once and handed to every parameter, which keeps those bound
			// to its name.
			List<IIVSelector> selectors = IVDashboard.getSelectors( designHandle );
			for ( Object parameter : martHandle.getAllParameters( ) )
			{
				// Entries of the parameter list that are not parameter handles are skipped.
				if ( parameter instanceof ParameterHandle )
				{
					parameters.add( new IVDataMartParameter( (ParameterHandle) parameter, selectors ) );
				}
			}
		}
		return parameters;
	}

	/** The selected values of the design's selectors bound to parameters, by parameter name. */
	public Map<String, String[]> getParameterBindingValues( Locale locale )
	{
		Map<String, String[]> values = new HashMap<String, String[]>( );
		for ( IIVSelector selector : IVDashboard.getSelectors( designHandle ) )
		{
			if ( selector.hasParameterBinding( ) )
			{
				// Each value is the selected values of the selector's first column setting; if two
				// selectors bind the same parameter, the one met later in the list wins.
				values.put( selector.getParameterName( ), selector.getSelectedValues( ) );
			}
		}
		return values;
	}

	public List<IIVSelector> getVersionSelectors( )
	{
		List<IIVSelector> selectors = new ArrayList<IIVSelector>( );
		for ( IIVSelector selector : IVDashboard.getSelectors( designHandle ) )
		{
			if ( selector.isDataMartVersionBased( ) )
			{
				selectors.add( selector );
			}
		}
		return selectors;
	}

	/**
	 * The mart's data sets (with their columns) and cubes (with their levels as dimension/level
	 * and their measures): the local mart keeps no access lists, so its user sees them all.
	 */
	public Collection<IResultSetItem> getVisibleDataObjects( IIVContext context )
	{
		List<IResultSetItem> items = new ArrayList<IResultSetItem>( );
		for ( IIVDataSet dataSet : getAllDataSet( ) )
		{
			List<String[]> columns = new ArrayList<String[]>( );
			for ( Iterator<IIVDataSetColumn> it = dataSet.columnIterator( ); it.hasNext( ); )
			{
				IIVDataSetColumn column = it.next( );
				columns.add( new String[]{column.getName( ), column.getDataType( ), column.getDisplayName( )} );
			}
			// Data sets come first with the cube flag false; linked data models are not among
			// them, since getAllDataSet leaves them out.
			items.add( new IVDataObject( dataSet.getName( ), false, columns ) );
		}
		for ( IIVCube cube : getAllCubes( ) )
		{
			List<String[]> columns = new ArrayList<String[]>( );
			for ( Object dimension : cube.getCubeHandle( ).getContents( CubeHandle.DIMENSIONS_PROP ) )
			{
				DimensionHandle dim = (DimensionHandle) dimension;
				// Each level of the dimension's default hierarchy becomes a column named
				// dimension/level, so level "Year" of dimension "Time" gives "Time/Year"; levels
				// of other hierarchies are not listed.
				for ( Object level : dim.getDefaultHierarchy( ).getContents( "levels" ) ) //$NON-NLS-1$
				{
					LevelHandle lev = (LevelHandle) level;
					columns.add( new String[]{dim.getName( ) + "/" + lev.getName( ), lev.getDataType( ), lev.getDisplayLabel( )} ); //$NON-NLS-1$
				}
			}
			// Measures of every measure group follow the levels, under their own names.
			for ( Iterator it = cube.getCubeHandle( ).getContents( CubeHandle.MEASURE_GROUPS_PROP ).iterator( ); it.hasNext( ); )
			{
				for ( Object measure : ( (DesignElementHandle) it.next( ) ).getContents( "measures" ) ) //$NON-NLS-1$
				{
					MeasureHandle mea = (MeasureHandle) measure;
					columns.add( new String[]{mea.getName( ), mea.getDataType( ), mea.getDisplayLabel( )} );
				}
			}
			items.add( new IVDataObject( cube.getName( ), true, columns ) );
		}
		return items;
	}
}
