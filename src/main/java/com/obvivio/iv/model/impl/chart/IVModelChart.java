/*
 * Reads and changes one chart report item of a design: its BIRT chart model, its size, its column
 * bindings, its drill state and its filters. Every change to the model follows the same order:
 * getChart fetches the model from the item's extended report item, the method mutates it, and
 * setChart stores it back under the same property. The getters return null, false or an empty
 * array when the item yields no model, while setSubType, setDimension and the title setters expect
 * a model to be there. The filter methods combine the inherited lookup and removal by filter kind,
 * column and custom value, and they set a target or a type on each condition before adding it.
 */
package com.obvivio.iv.model.impl.chart;

import com.obvivio.birt.chart.reportitem.util.ChartDrillUtil;
import com.obvivio.common.birtExpressionParse.BirtExpressionParser;
import com.obvivio.common.birtExpressionParse.BirtExpressionParserFactory;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.IIVFilter;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.chart.IIVAxisX;
import com.obvivio.iv.model.chart.IIVAxisY;
import com.obvivio.iv.model.chart.IIVChartFont;
import com.obvivio.iv.model.chart.IIVLegend;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.data.IIVLinkedDataModel;
import com.obvivio.iv.model.impl.IVReportItem;
import com.obvivio.iv.model.impl.binding.IVChartBinding;
import com.obvivio.schemas.Font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.Angle3D;
import org.eclipse.birt.chart.model.attribute.ChartDimension;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.FontDefinition;
import org.eclipse.birt.chart.model.attribute.Rotation3D;
import org.eclipse.birt.chart.model.attribute.Text;
import org.eclipse.birt.chart.model.attribute.impl.Angle3DImpl;
import org.eclipse.birt.chart.model.attribute.impl.Rotation3DImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.MasterPageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.api.extension.IReportItem;

/**
 * What the viewer does with a chart item of a design: reads and changes its chart model (kept by
 * the item under "chart.instance"), its size, its bindings and its filters.
 */
public class IVModelChart extends IVReportItem
{
	/**
	 * Property under which the extended item keeps its chart model; getChart and setChart both
	 * read and write through it.
	 */
	private static final String CHART_INSTANCE = "chart.instance"; //$NON-NLS-1$

	public IVModelChart( ReportDesignHandle designHandle, ExtendedItemHandle chartHandle )
	{
		super( designHandle, chartHandle );
	}

	public ExtendedItemHandle getChartHandle( )
	{
		return (ExtendedItemHandle) handle;
	}

	private IReportItem getReportItem( )
	{
		// Returns null instead of propagating ExtendedElementException, so every caller treats an
		// item that fails to load the same as one without a model.
		try
		{
			return getChartHandle( ).getReportItem( );
		}
		catch ( ExtendedElementException e )
		{
			return null;
		}
	}

	/** The chart model, or null when the item has none. */
	public Chart getChart( )
	{
		IReportItem item = getReportItem( );
		return item == null ? null : (Chart) item.getProperty( CHART_INSTANCE );
	}

	public void setChart( Chart chart )
	{
		// Does nothing when no report item can be obtained.
		IReportItem item = getReportItem( );
		if ( item != null )
		{
			item.setProperty( CHART_INSTANCE, chart );
		}
	}

	@Override
	protected IIVColumnBinding newBinding( ComputedColumnHandle binding, boolean shared )
	{
		return new IVChartBinding( binding, shared );
	}

	/** The bindings; without those referencing cube dimensions when asked. */
	public List<IIVColumnBinding> getColumnBindings( boolean ignoreLinkDimension )
	{
		List<IIVColumnBinding> bindings = new ArrayList<IIVColumnBinding>( );
		for ( IIVColumnBinding binding : getColumnBindings( ) )
		{
			// A binding is kept when filtering is off, when it has no expression, or when its
			// expression lacks "dimension[". With ignoreLinkDimension true, an expression such as
			// dimension["Time"]["Year"] is dropped while measure["Amount"] is kept.
			if ( !ignoreLinkDimension || binding.getExpression( ) == null
					|| !binding.getExpression( ).contains( "dimension[" ) ) //$NON-NLS-1$
			{
				bindings.add( binding );
			}
		}
		return bindings;
	}

	public IIVColumnBinding getColumnBinding( String name )
	{
		// Returns the first binding whose name matches exactly, or null when none does.
		for ( IIVColumnBinding binding : getColumnBindings( ) )
		{
			if ( binding.getName( ).equals( name ) )
			{
				return binding;
			}
		}
		return null;
	}

	/** A parser of the bindings' JavaScript into the viewer's expression language. */
	public BirtExpressionParser getBRDParser( )
	{
		Map<String, String> types = new HashMap<String, String>( );
		// Maps each binding name to its data type for the parser; when two bindings share a name,
		// the later one's type wins because HashMap.put overwrites the earlier entry.
		for ( IIVColumnBinding binding : getColumnBindings( ) )
		{
			types.put( binding.getName( ), binding.getDataType( ) );
		}
		return BirtExpressionParserFactory.getFactoryInstance( ).getParserInstance( types );
	}

	public String getResultSetColumnAsExpression( String columnName )
	{
		// Delegates to JSExpressionUtil, whose result depends on whether the item is cube based.
		return JSExpressionUtil.dataField2Expression( columnName, isCubeBased( ) );
	}

	public String getDataSourceName( ) throws IVExecutionException
	{
		IIVDataSet dataSet = getDataSet( );
		// Null when the item has no data set; otherwise the name of the data set's data source.
		return dataSet == null ? null : dataSet.getDataSource( );
	}

	public boolean isLinkedDataModelBased( )
	{
		// True only when the data set is an IIVLinkedDataModel; a null data set gives false, as
		// instanceof does on null.
		return getDataSet( ) instanceof IIVLinkedDataModel;
	}

	public boolean isSharedBinding( )
	{
		List<IIVColumnBinding> bindings = getColumnBindings( );
		// Only the first binding is consulted, so the chart counts as shared exactly when that
		// binding is; an item with no bindings gives false.
		return !bindings.isEmpty( ) && bindings.get( 0 ).isSharedBinding( );
	}

	public boolean isAllowExport( )
	{
		return getChartHandle( ).getBooleanProperty( ReportItemHandle.ALLOW_EXPORT_PROP );
	}

	/** The item the chart is a view of, or null. */
	public IIVElement getHost( )
	{
		ReportItemHandle host = getChartHandle( ).getViewHost( );
		// Wraps the view host through IVReportItem.create, giving a new wrapper on each call.
		return host == null ? null : IVReportItem.create( designHandle, host );
	}

	// size

	public String getWidth( )
	{
		return getChartHandle( ).getWidth( ).getStringValue( );
	}

	public String getHeight( )
	{
		return getChartHandle( ).getHeight( ).getStringValue( );
	}

	/** The width of the page content, which the chart cannot exceed. */
	public String getMaxWidth( )
	{
		MasterPageHandle page = getMasterPage( );
		// Uses the size of the design's first master page; returns null when the design has no
		// master page.
		return page == null ? null : page.getEffectiveWidth( ).toString( );
	}

	public String getMaxHeight( )
	{
		MasterPageHandle page = getMasterPage( );
		return page == null ? null : page.getEffectiveHeight( ).toString( );
	}

	private MasterPageHandle getMasterPage( )
	{
		return designHandle.getMasterPages( ).getCount( ) == 0 ? null
				: (MasterPageHandle) designHandle.getMasterPages( ).get( 0 );
	}

	public void setWidth( String width ) throws IVExecutionException
	{
		try
		{
			// A SemanticException from the handle is rethrown as IVExecutionException, the
			// exception type every setter here uses.
			getChartHandle( ).setWidth( width );
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void setHeight( String height ) throws IVExecutionException
	{
		try
		{
			getChartHandle( ).setHeight( height );
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void resize( String height, String width ) throws IVExecutionException
	{
		// Height is set before width, so if setHeight fails the width is left unchanged.
		setHeight( height );
		setWidth( width );
	}

	// chart model

	public String getType( )
	{
		return getChart( ) == null ? null : getChart( ).getType( );
	}

	public String getSubType( )
	{
		return getChart( ) == null ? null : getChart( ).getSubType( );
	}

	public void setSubType( String subType )
	{
		Chart chart = getChart( );
		// Assumes a chart model exists; the changed model is then written back through setChart.
		chart.setSubType( subType );
		setChart( chart );
	}

	/** The dimension's name: TwoDimensional, TwoDimensionalWithDepth or ThreeDimensional. */
	public String getDimention( )
	{
		return getChart( ) == null ? null : getChart( ).getDimension( ).getName( );
	}

	public void setDimension( String value )
	{
		Chart chart = getChart( );
		// The value is looked up by enum name, so it must be one of the names getDimention
		// returns.
		chart.setDimension( ChartDimension.getByName( value ) );
		setChart( chart );
	}

	public boolean hasAxes( )
	{
		return getChart( ) instanceof ChartWithAxes;
	}

	/** Whether the chart is horizontal (its axes transposed). */
	public boolean getOrientation( )
	{
		// Charts without axes report false.
		return hasAxes( ) && ( (ChartWithAxes) getChart( ) ).isTransposed( );
	}

	public void setOrientation( boolean isHorizontal )
	{
		// Charts without axes are left unchanged, without an error.
		if ( hasAxes( ) )
		{
			ChartWithAxes chart = (ChartWithAxes) getChart( );
			chart.setTransposed( isHorizontal );
			setChart( chart );
		}
	}

	public void setRotation( double x, double y, double z )
	{
		if ( hasAxes( ) )
		{
			ChartWithAxes chart = (ChartWithAxes) getChart( );
			// Reuses the chart's rotation when there is one, and otherwise starts from an empty
			// Rotation3D. Clearing the angles first leaves exactly one angle, so setRotation(10,
			// 20, 0) replaces any earlier angles with the single angle (10, 20, 0).
			Rotation3D rotation = chart.getRotation( ) == null ? Rotation3DImpl.create( new Angle3D[0] ) : chart.getRotation( );
			rotation.getAngles( ).clear( );
			rotation.getAngles( ).add( Angle3DImpl.create( x, y, z ) );
			chart.setRotation( rotation );
			setChart( chart );
		}
	}

	public void clearRotation( )
	{
		// Skips charts without axes or without a rotation; otherwise the rotation object stays on
		// the chart with an empty angle list.
		if ( hasAxes( ) && ( (ChartWithAxes) getChart( ) ).getRotation( ) != null )
		{
			ChartWithAxes chart = (ChartWithAxes) getChart( );
			chart.getRotation( ).getAngles( ).clear( );
			setChart( chart );
		}
	}

	public IIVAxisX getAxisX( )
	{
		// Uses the first primary base axis as the x axis and wraps it in a new IVAxis on each
		// call; charts without axes give null.
		return hasAxes( ) ? new IVAxis( ( (ChartWithAxes) getChart( ) ).getPrimaryBaseAxes( )[0] ) : null;
	}

	public IIVAxisY[] getAxisY( )
	{
		if ( !hasAxes( ) )
		{
			return new IIVAxisY[0];
		}
		ChartWithAxes chart = (ChartWithAxes) getChart( );
		// The y axes are those orthogonal to the first primary base axis, and one IVAxis is built
		// per axis; a chart without axes gets an empty array rather than null.
		Axis[] axes = chart.getOrthogonalAxes( chart.getPrimaryBaseAxes( )[0], true );
		IIVAxisY[] result = new IIVAxisY[axes.length];
		for ( int i = 0; i < axes.length; i++ )
		{
			result[i] = new IVAxis( axes[i] );
		}
		return result;
	}

	public IIVLegend getLegend( )
	{
		// The legend is captured once in a final local, so the returned wrapper keeps that legend
		// object even if the model is later replaced.
		final Legend legend = getChart( ) == null ? null : getChart( ).getLegend( );
		return legend == null ? null : new IIVLegend( ) {

			public Legend getLegend( )
			{
				return legend;
			}
		};
	}

	// title

	private Text getTitleCaption( )
	{
		// Follows the path from title to label to caption; the result is null only when there is
		// no chart model.
		return getChart( ) == null ? null : getChart( ).getTitle( ).getLabel( ).getCaption( );
	}

	public String getTitle( )
	{
		return getTitleCaption( ) == null ? null : getTitleCaption( ).getValue( );
	}

	/** The title in the locale, from the design's messages when the title has a key. */
	public String getTitle( AcLocale locale )
	{
		Text caption = getTitleCaption( );
		// The caption value doubles as a message key, looked up in the design for the locale's
		// Java locale; the locale is only consulted when there is a caption value.
		String message = caption == null || caption.getValue( ) == null ? null
				: designHandle.getMessage( caption.getValue( ), locale.getJavaLocale( ) );
		// Falls back to the raw caption when no message is found or the message is empty, so a
		// caption "Q1 Sales" with no such key returns "Q1 Sales".
		return message == null || message.length( ) == 0 ? getTitle( ) : message;
	}

	public void setTitle( String title )
	{
		Chart chart = getChart( );
		chart.getTitle( ).getLabel( ).getCaption( ).setValue( title );
		setChart( chart );
	}

	public boolean getAutoTitle( )
	{
		// False when there is no chart model.
		return getChart( ) != null && getChart( ).getTitle( ).isAuto( );
	}

	public void setAutoTitle( boolean value )
	{
		Chart chart = getChart( );
		chart.getTitle( ).setAuto( value );
		setChart( chart );
	}

	public Boolean getTitleVisible( )
	{
		// Null, rather than false, when there is no chart model, so callers can tell a missing
		// model from a hidden title.
		return getChart( ) == null ? null : Boolean.valueOf( getChart( ).getTitle( ).isVisible( ) );
	}

	/** Whether the title shows: it is visible and has a text or an automatic one. */
	public Boolean getTitleIsVisible( )
	{
		Boolean visible = getTitleVisible( );
		// A visible title shows only if it is automatic or has non-empty text, so visible true,
		// auto false and title "" give false; null is passed through when there is no model.
		return visible == null ? null : Boolean.valueOf( visible.booleanValue( )
				&& ( getAutoTitle( ) || getTitle( ) != null && getTitle( ).length( ) > 0 ) );
	}

	public void setTitleVisible( Boolean isVisible )
	{
		Chart chart = getChart( );
		// isVisible must be non-null, since it is unboxed here.
		chart.getTitle( ).setVisible( isVisible.booleanValue( ) );
		setChart( chart );
	}

	/** The title's font. */
	public IIVChartFont getFont( )
	{
		final Text caption = getTitleCaption( );
		// Null when there is no chart model; otherwise the wrapper holds the caption found now and
		// builds a new Font from it on every getFont call.
		return caption == null ? null : new IIVChartFont( ) {

			public Font getFont( )
			{
				Font font = new Font( );
				FontDefinition definition = caption.getFont( );
				if ( definition != null )
				{
					font.setFamily( definition.getName( ) );
					// An unset size leaves the font size null; a set size is turned into a string
					// with a "pt" suffix.
					font.setSize( definition.isSetSize( ) ? definition.getSize( ) + "pt" : null ); //$NON-NLS-1$
					font.setBold( definition.isBold( ) );
					font.setItalic( definition.isItalic( ) );
					font.setUnderline( definition.isUnderline( ) );
				}
				ColorDefinition color = caption.getColor( );
				if ( color != null )
				{
					// The color becomes a two-digit uppercase hex triple, so red 255, green 128
					// and blue 0 give "#FF8000"; a missing color leaves the font's color unset.
					font.setColor( String.format( "#%02X%02X%02X", color.getRed( ), color.getGreen( ), color.getBlue( ) ) ); //$NON-NLS-1$
				}
				return font;
			}
		};
	}

	// drilling

	public void drillDownCategory( String value ) throws IVExecutionException
	{
		// The drill methods hand the item handle to ChartDrillUtil and rethrow any BirtException
		// as IVExecutionException.
		try
		{
			ChartDrillUtil.drillDownCategory( getChartHandle( ), value );
		}
		catch ( BirtException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void drillDownSeries( String value ) throws IVExecutionException
	{
		try
		{
			ChartDrillUtil.drillDownSeries( getChartHandle( ), value );
		}
		catch ( BirtException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void drillUpCategory( ) throws IVExecutionException
	{
		// Without a level argument, drilling up goes one level.
		drillUpCategory( 1 );
	}

	public void drillUpCategory( int level ) throws IVExecutionException
	{
		try
		{
			ChartDrillUtil.drillUpCategory( getChartHandle( ), level );
		}
		catch ( BirtException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void drillUpSeries( ) throws IVExecutionException
	{
		drillUpSeries( 1 );
	}

	public void drillUpSeries( int level ) throws IVExecutionException
	{
		try
		{
			ChartDrillUtil.drillUpSeries( getChartHandle( ), level );
		}
		catch ( BirtException e )
		{
			throw new IVExecutionException( e );
		}
	}

	// filters

	private static IIVFilter first( List<? extends IIVFilter> filters )
	{
		// Returns the first filter, or null for an empty list, so each single-filter getter picks
		// the first match.
		return filters.isEmpty( ) ? null : filters.get( 0 );
	}

	public IIVFilter getDesignTimeSimpleFilter( String columnName )
	{
		return first( getFilters( DESIGN_TIME, columnName, null ) );
	}

	public void clearDesignTimeFilterByCustomValue( String customValue ) throws IVExecutionException
	{
		removeFilters( DESIGN_TIME, null, customValue );
	}

	public List getViewTimeFilters( )
	{
		return getFilters( VIEW_TIME, null, null );
	}

	public IIVFilter getViewTimeSimpleFilter( String columnName )
	{
		return first( getFilters( VIEW_TIME, columnName, null ) );
	}

	/** Replaces the view-time filter on the column with the condition. */
	public void setViewTimeFilter( FilterCondition condition, String columnName ) throws IVExecutionException
	{
		removeFilters( VIEW_TIME, columnName, null );
		// The target is set to "ResultSet" before adding, so the condition applies to the result
		// set rather than to the data set.
		condition.setFilterTarget( "ResultSet" ); //$NON-NLS-1$
		addFilter( condition );
	}

	public void clearViewTimeFilter( String columnName ) throws IVExecutionException
	{
		removeFilters( VIEW_TIME, columnName, null );
	}

	public void clearAllViewTimeFilters( ) throws IVExecutionException
	{
		// Clearing all view-time filters also clears the advanced filters, which
		// setViewTimeAdvancedFilter adds as a separate kind.
		removeFilters( VIEW_TIME, null, null );
		removeFilters( ADVANCED, null, null );
	}

	public List<IIVFilter> getViewTimeTopBottomFilters( )
	{
		// Returns a copy, so changes to the returned list leave the item's filters untouched.
		return new ArrayList<IIVFilter>( getFilters( TOP_BOTTOM, null, null ) );
	}

	public IIVFilter getViewTimeTopBottomFilter( String columnName )
	{
		return first( getFilters( TOP_BOTTOM, columnName, null ) );
	}

	public void clearViewTimeTopBottomFilter( String columnName ) throws IVExecutionException
	{
		removeFilters( TOP_BOTTOM, columnName, null );
	}

	public void clearAllViewTimeTopBottomFilters( ) throws IVExecutionException
	{
		removeFilters( TOP_BOTTOM, null, null );
	}

	public List<IIVFilter> getViewTimeAdvancedFilters( )
	{
		return new ArrayList<IIVFilter>( getFilters( ADVANCED, null, null ) );
	}

	public IIVFilter getViewTimeAdvancedFilter( )
	{
		return first( getFilters( ADVANCED, null, null ) );
	}

	/** Replaces the advanced filters with the condition. */
	public void setViewTimeAdvancedFilter( FilterCondition condition ) throws IVExecutionException
	{
		removeFilters( ADVANCED, null, null );
		condition.setFilterTarget( "ResultSet" ); //$NON-NLS-1$
		addFilter( condition );
	}

	/** Replaces the advanced and simple view-time filters with the condition and the conditions. */
	public void setViewTimeAdvancedFilter( FilterCondition condition, List<FilterCondition> conditions )
			throws IVExecutionException
	{
		// The simple view-time filters are removed first, then the advanced filter is replaced,
		// then each simple condition is added with the ResultSet target; a null list adds no
		// simple conditions.
		removeFilters( VIEW_TIME, null, null );
		setViewTimeAdvancedFilter( condition );
		for ( FilterCondition simple : conditions == null ? new ArrayList<FilterCondition>( ) : conditions )
		{
			simple.setFilterTarget( "ResultSet" ); //$NON-NLS-1$
			addFilter( simple );
		}
	}

	public List<IIVFilter> getSlicer( )
	{
		return new ArrayList<IIVFilter>( getFilters( SLICER, null, null ) );
	}

	/** Replaces the slicers with the conditions. */
	public void setSlicer( List<FilterCondition> conditions ) throws IVExecutionException
	{
		// Old slicers are cleared before each condition is marked "slicer" and added, so an empty
		// list just clears them.
		clearSlicer( );
		for ( FilterCondition condition : conditions )
		{
			condition.setType( "slicer" ); //$NON-NLS-1$
			addFilter( condition );
		}
	}

	public void clearSlicer( ) throws IVExecutionException
	{
		removeFilters( SLICER, null, null );
	}
}
