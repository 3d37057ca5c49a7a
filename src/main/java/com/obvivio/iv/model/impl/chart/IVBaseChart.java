/*
 * Abstract chart element that forwards almost every chart operation (filters, drilling, axes,
 * title, size, rotation) to the IVModelChart kept in `helper`, so chart behaviour lives in that
 * one delegate. The constructor leaves `helper` null, so it must be assigned before any forwarding
 * method is used. Only the clear-all filter methods, clearSlicer, getChart and resize tolerate a
 * null delegate; the rest dereference it directly. The class has two pieces of logic of its own:
 * clearDrillFilter undoes category and series drilling through ChartDrillUtil, and isIvVisibility
 * works out title visibility from ChartProperties without touching the delegate.
 */
package com.obvivio.iv.model.impl.chart;

import com.obvivio.birt.chart.reportitem.util.ChartDrillUtil;
import com.obvivio.common.birtExpressionParse.BirtExpressionParser;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.chart.IIVAxisX;
import com.obvivio.iv.model.chart.IIVAxisY;
import com.obvivio.iv.model.chart.IIVBaseChart;
import com.obvivio.iv.model.chart.IIVChartFont;
import com.obvivio.iv.model.chart.IIVLegend;
import com.obvivio.iv.model.impl.IVElement;
import com.obvivio.schemas.ChartProperties;

import java.util.List;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

public abstract class IVBaseChart extends IVElement implements IIVBaseChart
{
	/**
	 * Delegate that receives every forwarded call; it starts null, and methods without a null
	 * check throw NullPointerException until it is set.
	 */
	protected IVModelChart helper = null;

	/**
	 * Constructor
	 * 
	 * @param designHandle
	 *            The model handle.
	 */
	protected IVBaseChart( ReportDesignHandle designHandle )
	{
		super( designHandle );
	}

	@Override
	public void clearAllDesignTimeFilters( ) throws IVExecutionException
	{
		// With no delegate yet there are no filters to clear, so this is a silent no-op instead of
		// an exception.
		if ( helper != null )
		{
			helper.clearAllDesignTimeFilters( );
		}
	}

	@Override
	public void clearAllViewTimeFilters( ) throws IVExecutionException
	{
		if ( helper != null )
		{
			helper.clearAllViewTimeFilters( );
		}
	}

	@Override
	public void clearAllViewTimeTopBottomFilters( ) throws IVExecutionException
	{
		if ( helper != null )
		{
			helper.clearAllViewTimeTopBottomFilters( );
		}
	}

	@Override
	public void clearDesignTimeFilter( String columnName )
			throws IVExecutionException
	{
		// Unlike the clear-all variants there is no null guard here, so calling this before
		// `helper` is set throws.
		helper.clearDesignTimeFilter( columnName );
	}

	@Override
	public void clearSlicer( ) throws IVExecutionException
	{
		if ( helper != null )
		{
			helper.clearSlicer( );
		}
	}

	@Override
	public void clearViewTimeFilter( String columnName )
			throws IVExecutionException
	{
		helper.clearViewTimeFilter( columnName );
	}

	@Override
	public void clearViewTimeTopBottomFilter( String columnName )
			throws IVExecutionException
	{
		helper.clearViewTimeTopBottomFilter( columnName );
	}

	/**
	 * Returns the chart to its top drill level on both axes by asking how many levels each one has
	 * been drilled and then drilling up by that count, categories first and series second.
	 */
	protected void clearDrillFilter( ExtendedItemHandle handle )
			throws IVExecutionException
	{
		try
		{

			// The level count comes from the item handle itself, so this method needs no drill
			// state of its own and works on whatever the handle records.
			int categoryLevelCount = ChartDrillUtil.getDrillUpCategoryLevels( handle );

			ChartDrillUtil.drillUpCategory( handle, categoryLevelCount );

			int seriesLevelCount = ChartDrillUtil.getDrillUpSeriesLevels( handle );

			ChartDrillUtil.drillUpSeries( handle, seriesLevelCount );
		}
		catch ( BirtException e )
		{
			// Wraps the BIRT failure so callers only have to handle IVExecutionException; a
			// failure in the category step stops the series step from running.
			throw new IVExecutionException( e );
		}
	}

	@Override
	public void drillDownCategory( String value ) throws IVExecutionException
	{
		// Drill operations go straight to the delegate and take no part in clearDrillFilter, which
		// works on a handle supplied by the caller.
		helper.drillDownCategory( value );
	}

	@Override
	public void drillDownSeries( String value ) throws IVExecutionException
	{
		helper.drillDownSeries( value );
	}

	@Override
	public void drillUpCategory( ) throws IVExecutionException
	{
		helper.drillUpCategory( );
	}

	@Override
	public void drillUpCategory( int level ) throws IVExecutionException
	{
		// Overload that passes an explicit level through, as opposed to the no-argument form
		// above.
		helper.drillUpCategory( level );
	}

	@Override
	public void drillUpSeries( ) throws IVExecutionException
	{
		helper.drillUpSeries( );
	}

	@Override
	public void drillUpSeries( int level ) throws IVExecutionException
	{
		helper.drillUpSeries( level );
	}

	@Override
	public boolean getAutoTitle( )
	{
		return helper.getAutoTitle( );
	}

	@Override
	public IIVAxisX getAxisX( )
	{
		return helper.getAxisX( );
	}

	@Override
	public IIVAxisY[] getAxisY( )
	{
		return helper.getAxisY( );
	}

	@Override
	public BirtExpressionParser getBRDParser( )
	{
		return helper.getBRDParser( );
	}

	@Override
	public ExtendedItemHandle getChartHandle( )
	{
		return helper.getChartHandle( );
	}

	@Override
	public IIVColumnBinding getColumnBinding( String name )
	{
		return helper.getColumnBinding( name );
	}

	@Override
	public List<IIVColumnBinding> getColumnBindings( )
	{
		return helper.getColumnBindings( );
	}

	@Override
	public List<IIVColumnBinding> getColumnBindings( boolean ignoreLinkDimension )
	{
		return helper.getColumnBindings( ignoreLinkDimension );
	}

	@Override
	public String getDataSourceName( ) throws IVExecutionException
	{
		return helper.getDataSourceName( );
	}

	@Override
	public IIVFilter getDesignTimeSimpleFilter( String columnName )
	{
		return helper.getDesignTimeSimpleFilter( columnName );
	}

	@Override
	public String getDimention( )
	{
		return helper.getDimention( );
	}

	@Override
	public DesignElementHandle getElementHandle( )
	{
		// Exposes the chart's ExtendedItemHandle as the generic element handle, so it returns the
		// same object as getChartHandle.
		return helper.getChartHandle( );
	}

	@Override
	public IIVChartFont getFont( )
	{
		return helper.getFont( );
	}

	@Override
	public String getHeight( )
	{
		return helper.getHeight( );
	}

	@Override
	public IIVElement getHost( )
	{
		return helper.getHost( );
	}

	@Override
	public long getId( )
	{
		return helper.getId( );
	}

	@Override
	public IIVLegend getLegend( )
	{
		return helper.getLegend( );
	}

	@Override
	public String getMaxHeight( )
	{
		return helper.getMaxHeight( );
	}

	@Override
	public String getMaxWidth( )
	{
		return helper.getMaxWidth( );
	}

	@Override
	public String getName( )
	{
		return helper.getName( );
	}

	@Override
	public boolean getOrientation( )
	{
		return helper.getOrientation( );
	}

	@Override
	public String getResultSetColumnAsExpression( String columnName )
	{
		return helper.getResultSetColumnAsExpression( columnName );
	}

	@Override
	public List<IIVFilter> getSlicer( )
	{
		return helper.getSlicer( );
	}

	@Override
	public String getSubType( )
	{
		return helper.getSubType( );
	}

	@Override
	public String getTitle( )
	{
		return helper.getTitle( );
	}

	@Override
	public String getTitle( AcLocale locale )
	{
		return helper.getTitle( locale );
	}

	@Override
	public Boolean getTitleVisible( )
	{
		return helper.getTitleVisible( );
	}

	@Override
	public Boolean getTitleIsVisible( )
	{
		return helper.getTitleIsVisible( );
	}

	@Override
	public String getType( )
	{
		return helper.getType( );
	}

	@Override
	public IIVFilter getViewTimeAdvancedFilter( )
	{
		return helper.getViewTimeAdvancedFilter( );
	}

	@Override
	public List<IIVFilter> getViewTimeAdvancedFilters( )
	{
		return helper.getViewTimeAdvancedFilters( );
	}

	@Override
	public List getViewTimeFilters( )
	{
		return helper.getViewTimeFilters( );
	}

	@Override
	public List<IIVFilter> getViewTimeTopBottomFilters( )
	{
		return helper.getViewTimeTopBottomFilters( );
	}

	@Override
	public IIVFilter getViewTimeSimpleFilter( String columnName )
	{
		return helper.getViewTimeSimpleFilter( columnName );
	}

	@Override
	public IIVFilter getViewTimeTopBottomFilter( String columnName )
	{
		return helper.getViewTimeTopBottomFilter( columnName );
	}

	@Override
	public boolean getVisibility( )
	{
		return helper.getVisibility( );
	}

	@Override
	public String getWidth( )
	{
		return helper.getWidth( );
	}

	@Override
	public boolean hasAxes( )
	{
		return helper.hasAxes( );
	}

	@Override
	public boolean isAllowExport( )
	{
		return helper.isAllowExport( );
	}

	@Override
	public boolean isCubeBased( )
	{
		return helper.isCubeBased( );
	}

	public boolean isLinkedDataModelBased( )
	{
		return helper.isLinkedDataModelBased( );
	}

	@Override
	public boolean isPartChart( )
	{
		// Fixed answer for this base class that does not consult the delegate.
		return false;
	}

	@Override
	public boolean isSharedBinding( )
	{
		return helper.isSharedBinding( );
	}

	@Override
	public void setAutoTitle( boolean value )
	{
		helper.setAutoTitle( value );
	}

	@Override
	public void setDesignTimeFilter( FilterCondition filterCondition,
			String type ) throws IVExecutionException
	{
		helper.setDesignTimeFilter( filterCondition, type );
	}

	@Override
	public void setDesignTimeIsTrueFilter( FilterCondition filterCondition )
			throws IVExecutionException
	{
		helper.setDesignTimeIsTrueFilter( filterCondition );
	}

	@Override
	public void clearDesignTimeFilterByCustomValue( String name )
			throws IVExecutionException
	{
		helper.clearDesignTimeFilterByCustomValue( name );
	}

	@Override
	public void setDimension( String value )
	{
		helper.setDimension( value );
	}

	@Override
	public void setHeight( String height ) throws IVExecutionException
	{
		helper.setHeight( height );
	}

	@Override
	public void setOrientation( boolean isHorizontal )
	{
		helper.setOrientation( isHorizontal );
	}

	@Override
	public void setRotation( double x, double y, double z )
	{
		helper.setRotation( x, y, z );
	}

	@Override
	public void setSlicer( List<FilterCondition> filter )
			throws IVExecutionException
	{
		helper.setSlicer( filter );
	}

	@Override
	public void setSubType( String subType )
	{
		helper.setSubType( subType );
	}

	@Override
	public void setTitle( String title )
	{
		helper.setTitle( title );
	}

	@Override
	public void setTitleVisible( Boolean isVisible )
	{
		helper.setTitleVisible( isVisible );
	}

	@Override
	public void setViewTimeAdvancedFilter( FilterCondition filter )
			throws IVExecutionException
	{
		helper.setViewTimeAdvancedFilter( filter );
	}

	@Override
	public void setViewTimeAdvancedFilter( FilterCondition filter,
			List<FilterCondition> conditions ) throws IVExecutionException
	{
		helper.setViewTimeAdvancedFilter( filter, conditions );
	}

	@Override
	public void setViewTimeFilter( FilterCondition filter, String type )
			throws IVExecutionException
	{
		helper.setViewTimeFilter( filter, type );
	}

	/**
	 * Sets the width for this element.
	 * 
	 * @param width
	 *            The string representing the width.
	 * @throws IVExecutionException
	 *             The exception that indicates an error.
	 */
	@Override
	public void setWidth( String width ) throws IVExecutionException
	{
		helper.setWidth( width );
	}

	public Chart getChart( )
	{
		// Only getter that is null-safe: before a delegate exists it returns null instead of
		// throwing.
		return ( helper == null ) ? null : helper.getChart( );
	}

	public void setChart( Chart chart )
	{
		// No null guard, so setting a chart requires `helper` to be assigned first.
		helper.setChart( chart );
	}

	@Override
	public void clearRotation( )
	{
		helper.clearRotation( );
	}

	/**
	 * Indicates whether the chart title is visible for the given properties.
	 * 
	 * @param columnChartProperties
	 * @return null when the properties carry no labels
	 * @throws IVExecutionException
	 */
	@Override
	public Boolean isIvVisibility( ChartProperties columnChartProperties )
			throws IVExecutionException
	{

		// Three-state result: null when the properties carry no labels section, otherwise true
		// unless the title is blank and auto-title is off.
		Boolean visible = null;
		if ( columnChartProperties.getLabels( ) != null )
		{
			visible = true;
			// Worked cases: title "" with autoTitle false gives false; title "" with autoTitle
			// true gives true; title "Sales" with autoTitle false gives true; a null title counts
			// as blank.
			if ( ( columnChartProperties.getLabels( ).getTitle( ) == null || columnChartProperties.getLabels( )
					.getTitle( )
					.equals( "" ) )
					&& ( columnChartProperties.getLabels( ).getAutoTitle( ) == false ) )
			{
				visible = false;
			}

		}
		return visible;
	}

	@Override
	public void resize( String height, String width ) throws IVExecutionException{
		// Resizing without a delegate is ignored rather than reported as an error.
		if(helper!=null){
			helper.resize(height, width);
		}
	}

}
