package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;

/**
 * A data source reading a data mart file of the repository: its user properties "dataMartURL",
 * "accessType" (such as "latest", "specificVersion" or "transient") and "dataMartVersion" say
 * which file and version.
 */
public class DataMartDataSourceHandle extends DataSourceHandle
{
	public DataMartDataSourceHandle( Module module, DesignElement element )
	{
		super( module, element );
	}

	public String getAccessType( )
	{
		// An unset property reads as null.
		return getStringProperty( "accessType" );
	}

	public String getDataMartURL( )
	{
		return getStringProperty( "dataMartURL" );
	}

	public int getDataMartVersion( )
	{
		// Read as an integer user property of the source.
		return getIntProperty( "dataMartVersion" );
	}
}
