/*
 * Wraps a design's dashboard handle to list the gadgets across its tabs, find one by name or id,
 * and read and set the active tab. It also collects the data selector gadgets, passes selector
 * events to IVDashboardEventDispatcher and reloads the design's libraries. Gadget lists are
 * rebuilt on every call, with each handle wrapped in a new IVGadget, so nothing is cached between
 * calls. Failures from the design model are rethrown as IVExecutionException.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IAbstractTabHandle;
import com.obvivio.birt.report.model.api.dashboard.IDashboardHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.dashboard.IIVDashboard;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * The dashboard of a design: its tabs and their gadgets.
 */
public class IVDashboard implements IIVDashboard
{
	private final ReportDesignHandle designHandle;
	private final IDashboardHandle dashboardHandle;

	public IVDashboard( ReportDesignHandle designHandle, IDashboardHandle dashboardHandle )
	{
		this.designHandle = designHandle;
		this.dashboardHandle = dashboardHandle;
	}

	/** The gadgets of every tab, in section order and then free-form ones. */
	public List<IIVGadget> getAllGadgets( )
	{
		List<IIVGadget> gadgets = new ArrayList<IIVGadget>( );
		// Tabs are visited in the order the handle returns them, and each adds its gadgets through
		// the per-tab overload.
		for ( Object tab : dashboardHandle.getTabs( ) )
		{
			gadgets.addAll( getAllGadgets( (IAbstractTabHandle) tab ) );
		}
		return gadgets;
	}

	/** The gadgets of the tab, in section order and then free-form ones. */
	public List<IIVGadget> getAllGadgets( IAbstractTabHandle tab )
	{
		List<IIVGadget> gadgets = new ArrayList<IIVGadget>( );
		// Only ITabHandle tabs contribute gadgets; any other tab kind gives an empty list.
		if ( tab instanceof ITabHandle )
		{
			List<IGadgetItemHandle> items = new ArrayList<IGadgetItemHandle>( );
			for ( Object section : ( (ITabHandle) tab ).getSections( ) )
			{
				items.addAll( ( (ISectionHandle) section ).getAllGadgets( ) );
			}
			items.addAll( ( (ITabHandle) tab ).getFreeFormGadgets( ) );
			for ( IGadgetItemHandle item : items )
			{
				gadgets.add( new IVGadget( designHandle, item ) );
			}
		}
		return gadgets;
	}

	/** The gadget with the name or id, or null. */
	public IIVGadget getGadget( String gadgetId )
	{
		for ( IIVGadget gadget : getAllGadgets( ) )
		{
			IGadgetItemHandle item = ( (IVGadget) gadget ).getGadgetHandle( );
			// The name is tried first, then the element id as a decimal string, so a gadget with
			// id 42 matches "42"; the first gadget in getAllGadgets order wins.
			if ( item.getName( ) != null && item.getName( ).equals( gadgetId )
					|| String.valueOf( item.getID( ) ).equals( gadgetId ) )
			{
				return gadget;
			}
		}
		return null;
	}

	/** The data selectors of the design's dashboard; none when the design has no dashboard. */
	public static List<IIVSelector> getSelectors( ReportDesignHandle designHandle )
	{
		List<IIVSelector> selectors = new ArrayList<IIVSelector>( );
		// A design without components gets an empty list, and no dashboard is built for it.
		if ( designHandle.getComponents( ).getCount( ) > 0 )
		{
			IVDashboard dashboard = new IVDashboard( designHandle,
					new DashboardElementFactory( designHandle ).getDashboard( ) );
			for ( IIVGadget gadget : dashboard.getAllGadgets( ) )
			{
				// getGadgetContent builds a new wrapper on each call, so the content is fetched
				// twice: once for the test and once for the add.
				if ( gadget.getGadgetContent( ) instanceof IIVSelector )
				{
					selectors.add( (IIVSelector) gadget.getGadgetContent( ) );
				}
			}
		}
		return selectors;
	}

	public IAbstractTabHandle getActiveTab( )
	{
		IAbstractTabHandle tab = dashboardHandle.getActiveTab( );
		// Falls back to the first tab when none is marked active.
		return tab != null ? tab : dashboardHandle.getTabByIndex( 0 );
	}

	public String getRealActiveTab( )
	{
		// Unlike getActiveTab, there is no fallback here: the result is null when no tab is marked
		// active.
		return dashboardHandle.getActiveTab( ) == null ? null : dashboardHandle.getActiveTab( ).getName( );
	}

	public void setActiveTab( String tabName ) throws IVExecutionException
	{
		// Sets the "activeTab" property by tab name, which requires the dashboard handle to be a
		// DesignElementHandle.
		try
		{
			( (DesignElementHandle) dashboardHandle ).setProperty( "activeTab", tabName ); //$NON-NLS-1$
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	/** Passes the values of the selector's own column to the dispatcher. */
	public List<IIVGadget> processEvent( IIVSelector selector, String event, Map<String, String[]> values )
			throws IVExecutionException
	{
		// Only the values stored under the selector's column name are passed on. With values
		// {"Country": ["US"]} and a selector on Country, the dispatcher gets ["US"]; a null map or
		// a missing column passes null.
		return new IVDashboardEventDispatcher( ).processEvent( selector, event,
				values == null ? null : values.get( selector.getColumnName( ) ) );
	}

	public void reloadDataDesigns( ) throws IVExecutionException
	{
		try
		{
			// Both exception kinds that reloading the libraries can throw are wrapped the same
			// way.
			designHandle.reloadLibraries( );
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
		catch ( DesignFileException e )
		{
			throw new IVExecutionException( e );
		}
	}
}
