/*
 * Exposes a data selector's settings. Its column settings are the children of role
 * "columnSettings", copied into a new list. Its data type and selector type are plain string
 * properties.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * The bound columns are the item's own column bindings.
 */
class DataSelectorHandle extends GadgetContentHandle implements
		IDataSelectorHandle
{
	DataSelectorHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public List<IColumnSettingHandle> getColumnSettings( )
	{
		// The result is a new ArrayList, so adding to or removing from it leaves the list returned
		// by children untouched.
		return new ArrayList<IColumnSettingHandle>( children( "columnSettings" ) );
	}

	public String getDataType( )
	{
		return getStringProperty( "dataType" );
	}

	public String getSelectorType( )
	{
		return getStringProperty( "selectorType" );
	}
}
