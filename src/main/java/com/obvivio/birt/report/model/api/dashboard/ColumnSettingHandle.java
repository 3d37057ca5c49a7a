/*
 * A dashboard node holding how one column is shown and selected: formats, display and value
 * columns and sort direction as plain string properties.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * The selected values are a JSON array in the user property "selectedValues".
 */
class ColumnSettingHandle extends DashboardElementHandle implements
		IColumnSettingHandle
{
	ColumnSettingHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public String getDateTimeFormat( )
	{
		return getStringProperty( "dateTimeFormat" );
	}

	public String getDisplayColumn( )
	{
		return getStringProperty( "displayColumn" );
	}

	public String getNumberFormat( )
	{
		return getStringProperty( "numberFormat" );
	}

	public List<String> getSelectedValues( )
	{
		// Empty list when the property is unset; a JSON null entry stays null in the list.
		return getStrings( "selectedValues" );
	}

	public String getSortDirection( )
	{
		return getStringProperty( "sortDirection" );
	}

	public String getStringFormat( )
	{
		return getStringProperty( "stringFormat" );
	}

	public String getValueColumn( )
	{
		return getStringProperty( "valueColumn" );
	}
}
