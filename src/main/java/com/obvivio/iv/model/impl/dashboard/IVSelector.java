/*
 * Wraps a dashboard data-selector handle as the model the rest of the program reads, with no
 * cached state: title, operator, parameter binding, column settings and selected values are read
 * from the handle on each call. getInstance picks the model class for a handle, and the subclasses
 * reuse selectorHandle and getAllColumnSettings. Single-value accessors read only the first column
 * setting, and a missing list or property gives an empty result or null rather than an error. The
 * selector's data set or cube is reached only when the handle is also a report item.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.ICheckBoxTreeDataSelectorGroupHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.iv.model.data.IIVCube;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.impl.IVDesign;
import com.obvivio.iv.model.impl.IVFilter;
import com.obvivio.iv.model.impl.data.IVCube;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A data selector of a dashboard. Its properties "title", "operator", "parameterName" (the
 * parameter it gives its value to) and "dataMartVersionSelector" (true when it chooses a data
 * mart's version) say what it is for.
 */
public class IVSelector extends IVElement implements IIVSelector
{
	public static final String TITLE = "title"; //$NON-NLS-1$
	public static final String OPERATOR = "operator"; //$NON-NLS-1$
	public static final String PARAMETER_NAME = "parameterName"; //$NON-NLS-1$
	public static final String DATA_MART_VERSION_SELECTOR = "dataMartVersionSelector"; //$NON-NLS-1$

	/**
	 * The wrapped handle: every accessor reads it afresh and subclasses use it directly, so it
	 * must be set before any call.
	 */
	protected IDataSelectorHandle selectorHandle;

	public IVSelector( ReportDesignHandle designHandle, IDataSelectorHandle selectorHandle )
	{
		super( designHandle );
		this.selectorHandle = selectorHandle;
	}

	@Override
	public String getElementTypeString( )
	{
		return "SELECTOR"; //$NON-NLS-1$
	}

	@Override
	public long getId( )
	{
		return selectorHandle.getID( );
	}

	@Override
	public String getName( )
	{
		return selectorHandle.getName( );
	}

	/** The model of a selector content: a check-box tree selector, a list, a slider or a plain one. */
	public static IIVSelector getInstance( ReportDesignHandle designHandle, IDataSelectorHandle selectorHandle )
	{
		// The handle's interface is tested before its selector type, so a check-box tree handle
		// gets the tree model whatever its type string; any type other than "list" or "slider",
		// including null, gets this plain class.
		return selectorHandle instanceof ICheckBoxTreeDataSelectorGroupHandle
				? new IVCheckBoxTreeDataSelector( designHandle, selectorHandle )
				: "list".equals( selectorHandle.getSelectorType( ) ) //$NON-NLS-1$
						? new IVListDataSelector( designHandle, selectorHandle )
						: "slider".equals( selectorHandle.getSelectorType( ) ) //$NON-NLS-1$
								? new IVSliderDataSelector( designHandle, selectorHandle )
								: new IVSelector( designHandle, selectorHandle );
	}

	public String getReportParameterFileName( )
	{
		return getString( "reportParameterFileName" ); //$NON-NLS-1$
	}

	public IDataSelectorHandle getSelectorHandle( )
	{
		return selectorHandle;
	}

	/**
	 * Gives the property's toString, or null when it is unset; getTitle and getListLimit build
	 * their defaults on that null.
	 */
	private String getString( String property )
	{
		Object value = selectorHandle.getProperty( property );
		return value == null ? null : value.toString( );
	}

	public String getTitle( )
	{
		String title = getString( TITLE );
		return title == null ? getName( ) : title;
	}

	public IIVGadget getGadget( )
	{
		// Builds a fresh dashboard model from the design on each call and scans all its gadgets; a
		// gadget matches when the ID of its content equals this selector's ID, gadgets with no
		// content are skipped, and null means no gadget holds this selector.
		for ( IIVGadget gadget : new IVDashboard( designHandle,
				new DashboardElementFactory( designHandle ).getDashboard( ) ).getAllGadgets( ) )
		{
			if ( ( (IVGadget) gadget ).getGadgetHandle( ).getContent( ) != null
					&& ( (IVGadget) gadget ).getGadgetHandle( ).getContent( ).getID( ) == getId( ) )
			{
				return gadget;
			}
		}
		return null;
	}

	public List getAllColumnSettings( )
	{
		// A null list from the handle becomes an empty one, so callers can loop or call isEmpty
		// without a null check.
		List<IColumnSettingHandle> settings = selectorHandle.getColumnSettings( );
		return settings == null ? new ArrayList<IColumnSettingHandle>( ) : settings;
	}

	public String getColumnName( )
	{
		List settings = getAllColumnSettings( );
		// Only the first column setting is read; with no settings the name is null.
		return settings.isEmpty( ) ? null : ( (IColumnSettingHandle) settings.get( 0 ) ).getValueColumn( );
	}

	public String getDataType( )
	{
		return selectorHandle.getDataType( );
	}

	public String getOperator( )
	{
		return getString( OPERATOR );
	}

	public String getSelectorType( )
	{
		return selectorHandle.getSelectorType( );
	}

	/** Filters held in the selector's "filter" list, when it has one. */
	public List<IIVFilter> getSlicer( )
	{
		List<IIVFilter> slicer = new ArrayList<IIVFilter>( );
		// Only a handle that is a design element can hold the "filter" list; for any other handle,
		// or with no such list, the result is empty.
		PropertyHandle filters = selectorHandle instanceof DesignElementHandle
				? ( (DesignElementHandle) selectorHandle ).getPropertyHandle( "filter" ) : null; //$NON-NLS-1$
		for ( Iterator it = filters == null ? null : filters.iterator( ); it != null && it.hasNext( ); )
		{
			slicer.add( new IVFilter( designHandle, it.next( ) ) );
		}
		return slicer;
	}

	public String getParameterName( )
	{
		return getString( PARAMETER_NAME );
	}

	public boolean hasParameterBinding( )
	{
		return getParameterName( ) != null;
	}

	public boolean isDataMartVersionBased( )
	{
		return "true".equals( getString( DATA_MART_VERSION_SELECTOR ) ); //$NON-NLS-1$
	}

	public boolean isGroupSelector( )
	{
		return false;
	}

	public boolean isTreeSelector( )
	{
		return false;
	}

	/** The selected values of each column setting, by value column. */
	public Map<String, String[]> getLocaleNeutralValues( )
	{
		// A linked map keeps the settings' order; if two settings share a value column, the later
		// one's values replace the earlier's while the key keeps its first position.
		Map<String, String[]> values = new LinkedHashMap<String, String[]>( );
		for ( Object setting : getAllColumnSettings( ) )
		{
			List<String> selected = ( (IColumnSettingHandle) setting ).getSelectedValues( );
			values.put( ( (IColumnSettingHandle) setting ).getValueColumn( ),
					selected == null ? new String[0] : selected.toArray( new String[selected.size( )] ) );
		}
		return values;
	}

	public String[] getSelectedValues( )
	{
		List settings = getAllColumnSettings( );
		// Like getColumnName, this reads the first setting only; no settings and no selected
		// values both give an empty array.
		List<String> values = settings.isEmpty( ) ? null : ( (IColumnSettingHandle) settings.get( 0 ) ).getSelectedValues( );
		return values == null ? new String[0] : values.toArray( new String[values.size( )] );
	}

	private ReportItemHandle item( )
	{
		// Cube and data set are reachable only through a report item; for other handles both
		// checks below are false and the getters return null.
		return selectorHandle instanceof ReportItemHandle ? (ReportItemHandle) selectorHandle : null;
	}

	public boolean isCubeBased( )
	{
		return item( ) != null && item( ).getCube( ) != null;
	}

	public boolean isDataSetBased( )
	{
		return item( ) != null && item( ).getDataSet( ) != null;
	}

	public IIVDataSet getDataSet( )
	{
		return isDataSetBased( ) ? IVDesign.createDataSet( designHandle, item( ).getDataSet( ) ) : null;
	}

	public IIVCube getCube( )
	{
		return isCubeBased( ) ? new IVCube( designHandle, item( ).getCube( ) ) : null;
	}

	public String[][] getBindings( )
	{
		List settings = getAllColumnSettings( );
		String[][] bindings = new String[settings.size( )][];
		for ( int i = 0; i < bindings.length; i++ )
		{
			IColumnSettingHandle setting = (IColumnSettingHandle) settings.get( i );
			// Each row holds the display column first and the value column second, one row per
			// setting in order.
			bindings[i] = new String[]{ setting.getDisplayColumn( ), setting.getValueColumn( ) };
		}
		return bindings;
	}

	public String getDisplayFormat( )
	{
		return getString( "displayFormat" ); //$NON-NLS-1$
	}

	public int getListLimit( )
	{
		String limit = getString( "listLimit" ); //$NON-NLS-1$
		// An unset limit gives 0; a value that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		return limit == null ? 0 : Integer.parseInt( limit );
	}
}
