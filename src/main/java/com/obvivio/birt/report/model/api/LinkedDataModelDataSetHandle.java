package com.obvivio.birt.report.model.api;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;

/**
 * The data set of a linked data model: the model's joint data set seen as a data set.
 */
public class LinkedDataModelDataSetHandle extends DataSetHandle
{
	public LinkedDataModelDataSetHandle( Module module, DesignElement element )
	{
		super( module, element );
	}

	/**
	 * Uses the same element as the model's data set, so both handles read and write the same
	 * properties.
	 */
	public LinkedDataModelDataSetHandle( LinkedDataModelHandle model )
	{
		this( model.getModel( ).getModule( ), model.getModel( ).getElement( ) );
	}

	/**
	 * Returns the data set as a linked data model's, or null when it has no categories.
	 */
	public static LinkedDataModelDataSetHandle of( DataSetHandle dataSet )
	{
		return dataSet.getStringProperty( "categories" ) == null
				? null
				: new LinkedDataModelDataSetHandle( dataSet.getModule( ), dataSet.getElement( ) );
	}

	public LinkedDataModelHandle getLinkedDataModel( )
	{
		// This is the element's own handle, not this wrapper; the model handle wraps that handle.
		DataSetHandle model = (DataSetHandle) element.getHandle( module );
		// A set "dataMart" property selects the data-mart variant; otherwise the plain model
		// handle is returned.
		return getStringProperty( "dataMart" ) == null
				? new LinkedDataModelHandle( model )
				: new DataMartLinkedDataModelHandle( model );
	}
}
