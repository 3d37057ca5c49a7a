/*
 * Declares the chart operations the viewer model calls, on top of the data set binding and
 * design-time filter calls inherited from IIVBoundElement. Filters go in as BIRT FilterCondition
 * structures and come back out as IIVFilter objects. Each filter kind (view-time simple,
 * top/bottom, advanced, and the slicer) has its own setter, getters and clear calls, with a column
 * name given wherever a single column is addressed. IVChartMetadata reads a chart's bindings
 * through getColumnBindings().
 */
package com.obvivio.iv.model.chart;

import com.obvivio.common.birtExpressionParse.BirtExpressionParser;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVBoundElement;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.schemas.ChartProperties;

import java.util.List;

import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

/**
 * A chart of a design: its chart model (type, titles, axes, legend, 3D rotation), its size, its
 * bindings, and its view-time filters, top/bottom filters, advanced filters and slicers.
 */
public interface IIVBaseChart extends IIVBoundElement
{
	void clearAllViewTimeFilters( ) throws IVExecutionException;

	void clearAllViewTimeTopBottomFilters( ) throws IVExecutionException;

	void clearSlicer( ) throws IVExecutionException;

	void clearViewTimeFilter( String columnName ) throws IVExecutionException;

	void clearViewTimeTopBottomFilter( String columnName ) throws IVExecutionException;

	/**
	 * The drill calls come in pairs, one for the category axis and one for the series. Each
	 * drill-up has a form without arguments and a form taking a level.
	 */
	void drillDownCategory( String value ) throws IVExecutionException;

	void drillDownSeries( String value ) throws IVExecutionException;

	void drillUpCategory( ) throws IVExecutionException;

	void drillUpCategory( int level ) throws IVExecutionException;

	void drillUpSeries( ) throws IVExecutionException;

	void drillUpSeries( int level ) throws IVExecutionException;

	boolean getAutoTitle( );

	IIVAxisX getAxisX( );

	IIVAxisY[] getAxisY( );

	BirtExpressionParser getBRDParser( );

	ExtendedItemHandle getChartHandle( );

	IIVColumnBinding getColumnBinding( String name );

	List<IIVColumnBinding> getColumnBindings( );

	/**
	 * Overload of getColumnBindings() with a flag about link dimensions; IVChartMetadata calls
	 * only the form without the flag.
	 */
	List<IIVColumnBinding> getColumnBindings( boolean ignoreLinkDimension );

	String getDataSourceName( ) throws IVExecutionException;

	/**
	 * The design-time filter on a column is read back here, while it is set and cleared through
	 * the calls inherited from IIVBoundElement.
	 */
	IIVFilter getDesignTimeSimpleFilter( String columnName );

	String getDimention( );

	IIVChartFont getFont( );

	String getHeight( );

	IIVElement getHost( );

	IIVLegend getLegend( );

	String getMaxHeight( );

	String getMaxWidth( );

	boolean getOrientation( );

	String getResultSetColumnAsExpression( String columnName );

	List<IIVFilter> getSlicer( );

	String getSubType( );

	String getTitle( );

	String getTitle( AcLocale locale );

	Boolean getTitleVisible( );

	Boolean getTitleIsVisible( );

	String getType( );

	IIVFilter getViewTimeAdvancedFilter( );

	List<IIVFilter> getViewTimeAdvancedFilters( );

	List getViewTimeFilters( );

	List<IIVFilter> getViewTimeTopBottomFilters( );

	IIVFilter getViewTimeSimpleFilter( String columnName );

	IIVFilter getViewTimeTopBottomFilter( String columnName );

	String getWidth( );

	boolean hasAxes( );

	boolean isAllowExport( );

	boolean isPartChart( );

	boolean isSharedBinding( );

	void setAutoTitle( boolean value );

	void clearDesignTimeFilterByCustomValue( String name ) throws IVExecutionException;

	void setDimension( String value );

	void setHeight( String height ) throws IVExecutionException;

	void setOrientation( boolean isHorizontal );

	void setRotation( double x, double y, double z );

	/**
	 * The slicer is handed in as a whole list of conditions and read back through getSlicer() as
	 * IIVFilter objects.
	 */
	void setSlicer( List<FilterCondition> filter ) throws IVExecutionException;

	void setSubType( String subType );

	void setTitle( String title );

	void setTitleVisible( Boolean isVisible );

	/**
	 * Advanced filters take two forms: a single condition, or one condition together with a list
	 * of conditions; both getViewTimeAdvancedFilter() and getViewTimeAdvancedFilters() read them
	 * back.
	 */
	void setViewTimeAdvancedFilter( FilterCondition filter ) throws IVExecutionException;

	void setViewTimeAdvancedFilter( FilterCondition filter, List<FilterCondition> conditions ) throws IVExecutionException;

	void setViewTimeFilter( FilterCondition filter, String type ) throws IVExecutionException;

	void setWidth( String width ) throws IVExecutionException;

	void clearRotation( );

	/**
	 * The visibility is decided from the ChartProperties passed in and returned as a Boolean
	 * object rather than a primitive.
	 */
	Boolean isIvVisibility( ChartProperties columnChartProperties ) throws IVExecutionException;

	void resize( String height, String width ) throws IVExecutionException;
}
