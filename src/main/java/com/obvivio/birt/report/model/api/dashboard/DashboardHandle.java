/*
 * Gives a dashboard element its tabs. Tabs are children under the role "tabs", added either with
 * index -1 or at a caller's index. They are looked up by position, by name, or through the
 * "activeTab" property, which holds a tab's name. Every lookup reads the current children through
 * getTabs.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.List;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * The active tab is named by the user property "activeTab".
 */
class DashboardHandle extends DashboardElementHandle implements IDashboardHandle
{
	DashboardHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public void addTab( IAbstractTabHandle tab ) throws SemanticException
	{
		addChild( "tabs", tab, -1 );
	}

	public void addTabByIndex( IAbstractTabHandle tab, int index )
			throws SemanticException
	{
		addChild( "tabs", tab, index );
	}

	public IAbstractTabHandle getActiveTab( )
	{
		String name = getStringProperty( "activeTab" );
		// A missing "activeTab" gives null, and so does a name that no tab carries, since
		// getTabByName finds nothing.
		return name == null ? null : getTabByName( name );
	}

	public IAbstractTabHandle getTabByIndex( int index )
	{
		List tabs = getTabs( );
		// An index that is negative or not below the size gives null instead of an exception; for
		// example, index 3 of three tabs gives null.
		return index >= 0 && index < tabs.size( )
				? (IAbstractTabHandle) tabs.get( index )
				: null;
	}

	public IAbstractTabHandle getTabByName( String name )
	{
		// Searches in tab order, so if names repeat, the first tab with the name wins. name must
		// not be null, because equals is called on it.
		for ( Object tab : getTabs( ) )
		{
			if ( name.equals( ( (IAbstractTabHandle) tab ).getName( ) ) )
			{
				return (IAbstractTabHandle) tab;
			}
		}
		return null;
	}

	public List getTabs( )
	{
		return children( "tabs" );
	}
}
