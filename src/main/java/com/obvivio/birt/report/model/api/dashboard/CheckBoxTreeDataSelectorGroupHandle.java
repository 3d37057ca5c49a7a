/*
 * A data selector node shown as a check box tree. Its settings are properties of the free-form
 * item, and its selected values are child nodes with the role "selectedValuesList".
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

class CheckBoxTreeDataSelectorGroupHandle extends DataSelectorHandle implements
		ICheckBoxTreeDataSelectorGroupHandle
{
	CheckBoxTreeDataSelectorGroupHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addSelectedValues( ISelectedValuesHandle values )
			throws SemanticException
	{
		// Appended last among children of that role; the added node's role property is
		// overwritten.
		addChild( "selectedValuesList", values, -1 );
	}

	public boolean allowMultiValue( )
	{
		// True when unset or not a boolean, while search defaults to false.
		return getBoolean( "allowMultiValue", true );
	}

	public void clearSelectedValuesList( ) throws SemanticException
	{
		dropChildren( "selectedValuesList" );
	}

	public List getAllSelectedValuesLists( )
	{
		return children( "selectedValuesList" );
	}

	public String getNullValueOption( )
	{
		return getStringProperty( "nullValueOption" );
	}

	public String getRootName( )
	{
		return getStringProperty( "rootName" );
	}

	public boolean isSearchEnabled( )
	{
		return getBoolean( "searchEnabled", false );
	}

	public void setAllowMultiValue( boolean allow ) throws SemanticException
	{
		setProperty( "allowMultiValue", allow );
	}

	public void setNullValueOption( String option ) throws SemanticException
	{
		setProperty( "nullValueOption", option );
	}

	public void setRootName( String name ) throws SemanticException
	{
		setProperty( "rootName", name );
	}

	public void setSearchEnable( boolean enable ) throws SemanticException
	{
		// Writes "searchEnabled", the same property that isSearchEnabled reads.
		setProperty( "searchEnabled", enable );
	}
}
