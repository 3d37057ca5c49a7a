package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;

/**
 * A linked data model over a data mart: the user property "dataMart" names the data mart's data
 * source, "dataObject" the data object.
 */
public class DataMartLinkedDataModelHandle extends LinkedDataModelHandle
{
	public DataMartLinkedDataModelHandle( DataSetHandle model )
	{
		super( model );
	}

	public String getDataObject( )
	{
		return model.getStringProperty( "dataObject" );
	}

	public DataSourceHandle getDataSource( )
	{
		String name = model.getStringProperty( "dataMart" );
		// Looked up by name in the model's module; an unset or unknown name gives null.
		DataSourceHandle source = name == null ? null : model.getModuleHandle( ).findDataSource( name );
		// Wraps the found source so the data mart getters can be used on it.
		return source == null ? null : new DataMartDataSourceHandle( source.getModule( ), source.getElement( ) );
	}
}
