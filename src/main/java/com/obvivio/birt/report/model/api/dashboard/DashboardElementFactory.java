/*
 * Extends the design's element factory to make dashboard nodes: each is a new free-form item
 * tagged with its kind and returned through wrap as the handle class for that kind. getDashboard
 * searches the design's components for a node that wraps to a dashboard and adds a new one named
 * "dashboardView" when none is found. New nodes are placed nowhere; the caller adds them under a
 * parent.
 */
package com.obvivio.birt.report.model.api.dashboard;

import java.util.Iterator;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.FreeFormHandle;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * The element factory of a design that also makes its dashboard nodes, and finds its dashboard.
 */
public class DashboardElementFactory extends ElementFactory
{
	private final ModuleHandle moduleHandle;

	public DashboardElementFactory( ModuleHandle moduleHandle )
	{
		super( moduleHandle.getModule( ) );
		// The module handle is kept for the components slot, while the parent factory takes the
		// module itself.
		this.moduleHandle = moduleHandle;
	}

	/**
	 * Returns the dashboard in the design's components, adding an empty one when there is none.
	 */
	public IDashboardHandle getDashboard( )
	{
		Iterator it = moduleHandle.getComponents( ).iterator( );
		while ( it.hasNext( ) )
		{
			DesignElementHandle component = DashboardElementHandle.wrap( (DesignElementHandle) it.next( ) );
			if ( component instanceof IDashboardHandle )
			{
				return (IDashboardHandle) component;
			}
		}
		// Reached only when no component is a dashboard; the first one found is returned above,
		// and a new one goes to the end of the components slot.
		DashboardElementHandle dashboard = newNode( "dashboard", "dashboardView" );
		try
		{
			moduleHandle.getComponents( ).add( dashboard );
		}
		catch ( SemanticException e )
		{
			// the components slot takes a named free-form item
			throw new IllegalStateException( e );
		}
		return (IDashboardHandle) dashboard;
	}

	/**
	 * The kind must be set before wrapping, because wrap picks the handle class from that
	 * property. The kind is not a built-in property, so setProperty first defines it as a string
	 * user property. Nodes made with a null name, such as sections and captions, stay unnamed.
	 */
	DashboardElementHandle newNode( String kind, String name )
	{
		FreeFormHandle handle = newFreeForm( name );
		DashboardElementHandle node = new DashboardElementHandle( module,
				(org.eclipse.birt.report.model.elements.FreeForm) handle.getElement( ) );
		try
		{
			node.setProperty( DashboardElementHandle.KIND, kind );
		}
		catch ( SemanticException e )
		{
			// a user property on an element outside any container is always accepted
			throw new IllegalStateException( e );
		}
		return (DashboardElementHandle) DashboardElementHandle.wrap( handle );
	}

	public ITabHandle newTab( String name )
	{
		// The kind string chooses the handle class in wrap, which the cast relies on.
		return (ITabHandle) newNode( "tab", name );
	}

	public ISystemTabHandle newSystemTab( String name )
	{
		return (ISystemTabHandle) newNode( "systemTab", name );
	}

	public IGadgetItemHandle newGadget( String name )
	{
		return (IGadgetItemHandle) newNode( "gadget", name );
	}

	public ISectionHandle newSection( )
	{
		return (ISectionHandle) newNode( "section", null );
	}

	public IGadgetCaptionHandle newGadgetCaption( )
	{
		return (IGadgetCaptionHandle) newNode( "gadgetCaption", null );
	}

	public ICurrentSelectionsHandle newCurrentSelections( )
	{
		return (ICurrentSelectionsHandle) newNode( "currentSelections", null );
	}

	public IDataViewHandle newDataView( )
	{
		return (IDataViewHandle) newNode( "dataView", null );
	}

	public IExternalElementRefHandle newExternalElementRef( )
	{
		return (IExternalElementRefHandle) newNode( "externalElementRef", null );
	}

	public IParamSettingHandle newParamSetting( )
	{
		return (IParamSettingHandle) newNode( "paramSetting", null );
	}

	public ISelectedValuesHandle newSelectedValues( )
	{
		return (ISelectedValuesHandle) newNode( "selectedValues", null );
	}
}
