/*
 * Keeps one selected path as a JSON array of strings in the "values" property. Adding a value
 * reads the current list, appends to it, and writes the whole array back.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;
import net.sf.json.JSONArray;

/**
 * The values are a JSON array in the user property "values".
 */
class SelectedValuesHandle extends DashboardElementHandle implements
		ISelectedValuesHandle
{
	SelectedValuesHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addSelectedValue( Object value ) throws SemanticException
	{
		List<String> values = getSelectedValues( );
		// Each value is stored as its toString text, and null is kept as null; for example, adding
		// 42 to ["a"] writes ["a","42"].
		values.add( value == null ? null : value.toString( ) );
		setProperty( "values", JSONArray.fromObject( values ).toString( ) );
	}

	public List<String> getSelectedValues( )
	{
		return getStrings( "values" );
	}
}
