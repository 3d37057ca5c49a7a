package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;

/**
 * A data set of a data mart: a data set of the design whose data source is a data mart. The
 * user property "dataObject" names the data object of the mart it reads; "isVisible" false hides
 * it from users.
 */
public class DataMartDataSetHandle extends DataSetHandle
{
	public DataMartDataSetHandle( Module module, DesignElement element )
	{
		super( module, element );
	}

	/**
	 * Returns the data set as a data mart's, or null when its data source is no data mart.
	 */
	public static DataMartDataSetHandle of( DataSetHandle dataSet )
	{
		DataSourceHandle source = dataSet.getDataSource( );
		// A data source counts as a data mart's only when it has "dataMartURL".
		return source == null || source.getStringProperty( "dataMartURL" ) == null
				? null
				: new DataMartDataSetHandle( dataSet.getModule( ), dataSet.getElement( ) );
	}

	public String getDataObject( )
	{
		return getStringProperty( "dataObject" );
	}

	/**
	 * Returns BIRT's own handle of the data set, such as a script data set handle.
	 */
	public Object getDataObjectInstance( )
	{
		// BIRT's own handle type for the element, not this subclass.
		return element.getHandle( module );
	}

	public DataSourceHandle getDataSource( )
	{
		DataSourceHandle source = super.getDataSource( );
		// Wraps the same source element so the data mart getters can be used on it.
		return source == null ? null : new DataMartDataSourceHandle( module, source.getElement( ) );
	}

	public boolean isVisible( )
	{
		Object visible = getProperty( "isVisible" );
		// Visible unless the property is exactly Boolean false; unset counts as visible.
		return !Boolean.FALSE.equals( visible );
	}
}
