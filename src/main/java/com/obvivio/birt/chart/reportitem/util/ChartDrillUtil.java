/*
 * The public methods find the chart model through the item's "chart.instance" property and pick
 * the expression of the first category or value series definition. They then pass it to drillDown
 * or drillUp, and each of those updates the item's filter list and the stored JSON path together.
 * The drill-up level counts are just the lengths of those paths. If no chart or expression is
 * found, the item is left as it is.
 */
package com.obvivio.birt.chart.reportitem.util;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.FilterConditionHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.eclipse.birt.report.model.api.metadata.IPropertyType;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;

/**
 * Drilling a chart item into a value of its category or series: each level adds a filter
 * "expression equals value" to the item and is recorded, as {"expr", "value"}, in the JSON array
 * of the user property "categoryDrill" or "seriesDrill"; drilling up removes the last levels and
 * their filters.
 */
public class ChartDrillUtil
{
	/**
	 * These names serve both as user property names and as path keys, so category and series
	 * drills are recorded, and undone, separately.
	 */
	private static final String CATEGORY = "categoryDrill";
	private static final String SERIES = "seriesDrill";

	public static void drillDownCategory( ExtendedItemHandle handle, String value )
			throws BirtException
	{
		SeriesDefinition category = getCategoryDefinition( getChart( handle ) );
		// Only the first data definition of the category's design-time series is used. When the
		// chart is missing or that series has no data definitions, nothing changes.
		if ( category != null && !category.getDesignTimeSeries( ).getDataDefinition( ).isEmpty( ) )
		{
			drillDown( handle, CATEGORY, category.getDesignTimeSeries( )
					.getDataDefinition( )
					.get( 0 )
					.getDefinition( ), value );
		}
	}

	/**
	 * The series are grouped by the query of the value series definition: on the value axis of a
	 * chart with axes, under the category of a chart without.
	 */
	public static void drillDownSeries( ExtendedItemHandle handle, String value )
			throws BirtException
	{
		Chart chart = getChart( handle );
		List<SeriesDefinition> values = null;
		if ( chart instanceof ChartWithAxes )
		{
			Axis[] bases = ( (ChartWithAxes) chart ).getBaseAxes( );
			// Values come from the first axis associated with the first base axis. With no base
			// axis or no associated axis, values stays null and the drill does nothing.
			if ( bases.length > 0 && !bases[0].getAssociatedAxes( ).isEmpty( ) )
			{
				values = bases[0].getAssociatedAxes( ).get( 0 ).getSeriesDefinitions( );
			}
		}
		else if ( getCategoryDefinition( chart ) != null )
		{
			values = getCategoryDefinition( chart ).getSeriesDefinitions( );
		}
		// A value series definition without a query gives no expression to filter on, so the drill
		// is skipped.
		if ( values != null && !values.isEmpty( ) && values.get( 0 ).getQuery( ) != null )
		{
			drillDown( handle, SERIES, values.get( 0 ).getQuery( ).getDefinition( ), value );
		}
	}

	public static void drillUpCategory( ExtendedItemHandle handle, int levels )
			throws BirtException
	{
		drillUp( handle, CATEGORY, levels );
	}

	public static void drillUpSeries( ExtendedItemHandle handle, int levels )
			throws BirtException
	{
		drillUp( handle, SERIES, levels );
	}

	public static int getDrillUpCategoryLevels( ExtendedItemHandle handle )
	{
		// An item that was never drilled has no stored path, so this gives 0.
		return getPath( handle, CATEGORY ).size( );
	}

	public static int getDrillUpSeriesLevels( ExtendedItemHandle handle )
	{
		return getPath( handle, SERIES ).size( );
	}

	private static Chart getChart( ExtendedItemHandle handle )
			throws BirtException
	{
		// A null report item, or a property value that is not a Chart, both give null. The callers
		// then find no series definition.
		Object chart = handle.getReportItem( ) == null ? null : handle.getReportItem( )
				.getProperty( "chart.instance" );
		return chart instanceof Chart ? (Chart) chart : null;
	}

	/**
	 * The category series definition: of the first base axis, or the first of a chart without
	 * axes.
	 */
	private static SeriesDefinition getCategoryDefinition( Chart chart )
	{
		List<SeriesDefinition> definitions = null;
		if ( chart instanceof ChartWithAxes
				&& ( (ChartWithAxes) chart ).getBaseAxes( ).length > 0 )
		{
			definitions = ( (ChartWithAxes) chart ).getBaseAxes( )[0].getSeriesDefinitions( );
		}
		else if ( chart instanceof ChartWithoutAxes )
		{
			definitions = ( (ChartWithoutAxes) chart ).getSeriesDefinitions( );
		}
		return definitions == null || definitions.isEmpty( ) ? null : definitions.get( 0 );
	}

	private static JSONArray getPath( ExtendedItemHandle handle, String axis )
	{
		// When the property is unset or not defined, this returns an empty array. Otherwise the
		// stored JSON text is parsed into a fresh array, so edits reach the item only through
		// setProperty.
		String path = handle.getStringProperty( axis );
		return path == null ? new JSONArray( ) : JSONArray.fromObject( path );
	}

	private static void drillDown( ExtendedItemHandle handle, String axis,
			String expression, String value ) throws SemanticException
	{
		// A blank expression returns before anything changes, which keeps the filter list and the
		// recorded path in step.
		if ( expression == null || expression.trim( ).length( ) == 0 )
		{
			return;
		}
		FilterCondition filter = new FilterCondition( );
		filter.setExpr( expression );
		filter.setOperator( DesignChoiceConstants.FILTER_OPERATOR_EQ );
		// The value is stored as a quoted string literal, so North becomes "North" in quotes.
		// drillUp quotes the same way in order to find the filter again.
		filter.setValue1( JSONUtils.quote( value ) );
		handle.getPropertyHandle( ExtendedItemHandle.FILTER_PROP ).addItem( filter );
		JSONObject level = new JSONObject( );
		level.put( "expr", expression );
		level.put( "value", value );
		JSONArray path = getPath( handle, axis );
		path.add( level );
		// The string user property is defined on the first drill down, so that setProperty has a
		// definition to write to.
		if ( handle.getPropertyDefn( axis ) == null )
		{
			UserPropertyDefn defn = new UserPropertyDefn( );
			defn.setName( axis );
			defn.setType( MetaDataDictionary.getInstance( )
					.getPropertyType( IPropertyType.STRING_TYPE_NAME ) );
			handle.addUserPropertyDefn( defn );
		}
		// The whole path is rewritten on each drill. After drilling into A and then B it holds two
		// levels, [{expr, "A"}, {expr, "B"}].
		handle.setProperty( axis, path.toString( ) );
	}

	private static void drillUp( ExtendedItemHandle handle, String axis,
			int levels ) throws SemanticException
	{
		JSONArray path = getPath( handle, axis );
		PropertyHandle filters = handle.getPropertyHandle( ExtendedItemHandle.FILTER_PROP );
		// The loop stops once the path is empty. Asking for 5 levels with only 2 recorded removes
		// 2, and 0 or a negative count removes none.
		for ( int i = 0; i < levels && !path.isEmpty( ); i++ )
		{
			// Levels come off the end, so the most recent drill is undone first.
			JSONObject level = (JSONObject) path.remove( path.size( ) - 1 );
			String value = JSONUtils.quote( level.getString( "value" ) );
			Iterator it = filters.iterator( );
			while ( it.hasNext( ) )
			{
				FilterConditionHandle filter = (FilterConditionHandle) it.next( );
				// Both the expression and the quoted value must match. The break removes only one
				// matching filter per level, so drilling twice into the same value takes two
				// levels to undo.
				if ( level.getString( "expr" ).equals( filter.getExpr( ) )
						&& value.equals( filter.getValue1( ) ) )
				{
					filters.removeItem( filter.getStructure( ) );
					break;
				}
			}
		}
		// The path is written back only when the property is defined. An empty path is stored as
		// null, which clears it.
		if ( handle.getPropertyDefn( axis ) != null )
		{
			handle.setProperty( axis, path.isEmpty( ) ? null : path.toString( ) );
		}
	}
}
