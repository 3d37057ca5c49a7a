package com.obvivio.iv.model.impl;

import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.binding.IIVColumnBinding;
import com.obvivio.iv.model.data.IIVDataSet;
import com.obvivio.iv.model.impl.binding.IVColumnBinding;
import com.obvivio.iv.model.impl.chart.IVChart;
import com.obvivio.iv.model.impl.chart.IVFlashChart;
import com.obvivio.iv.model.impl.chart.IVHTML5Chart;
import com.obvivio.iv.model.impl.flashgadget.IVFlashGadget;
import com.obvivio.iv.model.impl.table.IVTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

/**
 * A report item of a design (or any other design element) wrapped for the viewer; its children
 * are the items in its slots.
 */
public class IVReportItem extends IVElement
{
	protected final DesignElementHandle handle;

	public IVReportItem( ReportDesignHandle designHandle, DesignElementHandle handle )
	{
		super( designHandle );
		this.handle = handle;
	}

	/**
	 * The viewer element for a design element: a table for a table handle, a plain item otherwise.
	 */
	public static IIVElement create( ReportDesignHandle designHandle, DesignElementHandle handle )
	{
		if ( handle instanceof TableHandle )
		{
			return new IVTable( designHandle, (TableHandle) handle );
		}
		if ( handle instanceof LabelHandle )
		{
			return new IVLabel( designHandle, (LabelHandle) handle );
		}
		// Extended items other than the four known chart and gadget kinds fall through to a plain
		// item.
		if ( handle instanceof ExtendedItemHandle )
		{
			String extension = ( (ExtendedItemHandle) handle ).getExtensionName( );
			if ( IVChart.EXTENSION_NAME.equals( extension ) )
				return new IVChart( designHandle, (ExtendedItemHandle) handle );
			if ( IVHTML5Chart.EXTENSION_NAME.equals( extension ) )
				return new IVHTML5Chart( designHandle, (ExtendedItemHandle) handle );
			if ( IVFlashChart.EXTENSION_NAME.equals( extension ) )
				return new IVFlashChart( designHandle, (ExtendedItemHandle) handle );
			if ( IVFlashGadget.EXTENSION_NAME.equals( extension ) )
				return new IVFlashGadget( designHandle, (ExtendedItemHandle) handle );
		}
		return new IVReportItem( designHandle, handle );
	}

	/**
	 * The item's iid: with master, that of the item it is a view of (its own when it is no view);
	 * without, the path of the item below its host, such as 12/15 for view 15 of item 12.
	 */
	public String getIid( boolean master )
	{
		// Only report items can be views; any other element, or an item with no host, keeps its
		// own iid.
		DesignElementHandle host = handle instanceof ReportItemHandle ? ( (ReportItemHandle) handle ).getViewHost( ) : null;
		if ( host == null )
			return getIid( );
		return master ? String.valueOf( host.getID( ) ) : host.getID( ) + "/" + handle.getID( ); //$NON-NLS-1$
	}

	/**
	 * The item's column bindings; they are shared when another item uses them through a data
	 * binding reference.
	 */
	public List<IIVColumnBinding> getColumnBindings( )
	{
		List<IIVColumnBinding> bindings = new ArrayList<IIVColumnBinding>( );
		if ( handle instanceof ReportItemHandle )
		{
			// Computed once per call by a walk of the whole body; elements outside the body slot
			// are not searched, so a reference from there leaves shared false.
			boolean shared = isReferenced( designHandle.getBody( ) );
			for ( Iterator it = ( (ReportItemHandle) handle ).columnBindingsIterator( ); it.hasNext( ); )
			{
				bindings.add( newBinding( (ComputedColumnHandle) it.next( ), shared ) );
			}
		}
		return bindings;
	}

	/** The data set the item reads, itself or through its data binding reference; null for none. */
	public IIVDataSet getDataSet( )
	{
		if ( !( handle instanceof ReportItemHandle ) )
		{
			return null;
		}
		ReportItemHandle item = (ReportItemHandle) handle;
		DataSetHandle dataSet = item.getDataSet( );
		// Follows the reference chain until some item names a data set; a chain that ends without
		// one gives null.
		for ( ReportItemHandle ref = item.getDataBindingReference( ); dataSet == null && ref != null; ref = ref.getDataBindingReference( ) )
		{
			dataSet = ref.getDataSet( );
		}
		return dataSet == null ? null : IVDesign.createDataSet( designHandle, dataSet );
	}

	public boolean isCubeBased( )
	{
		// Cube-based items take a different column expression form, which getFilters and
		// getResultSetColumnAsExpression depend on.
		return handle instanceof ReportItemHandle && ( (ReportItemHandle) handle ).getCube( ) != null;
	}

	/** Kinds of the item's filters. */
	protected static final int DESIGN_TIME = 0, VIEW_TIME = 1, TOP_BOTTOM = 2, ADVANCED = 3, SLICER = 4;

	/** The item's filters of the kind, on the column (any when null) and with the custom value (any when null). */
	protected List<IVFilter> getFilters( int kind, String columnName, String customValue )
	{
		// Converted once so that filters are matched by expression rather than by column name.
		String expression = columnName == null ? null : JSExpressionUtil.dataField2Expression( columnName, isCubeBased( ) );
		List<IVFilter> filters = new ArrayList<IVFilter>( );
		PropertyHandle list = handle.getPropertyHandle( "filter" ); //$NON-NLS-1$
		// An element with no filter property yields an empty list rather than failing.
		for ( Iterator it = list == null ? null : list.iterator( ); it != null && it.hasNext( ); )
		{
			IVFilter filter = new IVFilter( designHandle, it.next( ) );
			// Slicers are kept out of DESIGN_TIME, and top/bottom and advanced filters out of
			// VIEW_TIME, so clearing one of those kinds leaves the others in place.
			boolean ofKind = kind == SLICER ? filter.isSlicer( )
					: kind == DESIGN_TIME ? filter.isDesignTimeFilter( ) && !filter.isSlicer( )
					: kind == TOP_BOTTOM ? filter.isViewTimeTopBottomFilter( )
					: kind == ADVANCED ? filter.isViewTimeAdvancedFilter( )
					: filter.isViewTimeFilter( ) && !filter.isViewTimeAdvancedFilter( ) && !filter.isViewTimeTopBottomFilter( );
			if ( ofKind && ( expression == null || filter.isMatched( expression ) )
					&& ( customValue == null || filter.isCustomValueMatched( customValue ) ) )
			{
				filters.add( filter );
			}
		}
		return filters;
	}

	protected void removeFilters( int kind, String columnName, String customValue ) throws IVExecutionException
	{
		// Structures are gathered first and then removed in a single call; nothing is changed when
		// no filter matches.
		List<Object> removed = new ArrayList<Object>( );
		for ( IVFilter filter : getFilters( kind, columnName, customValue ) )
		{
			removed.add( filter.getFilterConditionHandle( ).getStructure( ) );
		}
		try
		{
			if ( !removed.isEmpty( ) )
				handle.getPropertyHandle( "filter" ).removeItems( removed ); //$NON-NLS-1$
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	protected void addFilter( FilterCondition condition ) throws IVExecutionException
	{
		try
		{
			// Appended at the end of the list as given; nothing checks for an equal filter already
			// present.
			handle.getPropertyHandle( "filter" ).addItem( condition ); //$NON-NLS-1$
		}
		catch ( SemanticException e )
		{
			throw new IVExecutionException( e );
		}
	}

	public void clearAllDesignTimeFilters( ) throws IVExecutionException
	{
		removeFilters( DESIGN_TIME, null, null );
	}

	public void clearDesignTimeFilter( String columnName ) throws IVExecutionException
	{
		removeFilters( DESIGN_TIME, columnName, null );
	}

	/** Replaces the design-time filters on the column with the condition. */
	public void setDesignTimeFilter( FilterCondition condition, String columnName ) throws IVExecutionException
	{
		// Removal comes first so the new condition, which may match the same column, is not
		// removed along with the old ones.
		removeFilters( DESIGN_TIME, columnName, null );
		addFilter( condition );
	}

	/**
	 * Adds an "is-true" design-time condition, replacing the one with the same custom value (or
	 * every design-time one when it has none).
	 */
	public void setDesignTimeIsTrueFilter( FilterCondition condition ) throws IVExecutionException
	{
		String customValue = IVFilterCustomValue.get( condition );
		if ( customValue == null )
			removeFilters( DESIGN_TIME, null, null );
		else
			removeFilters( DESIGN_TIME, null, customValue );
		addFilter( condition );
	}

	protected IIVColumnBinding newBinding( ComputedColumnHandle binding, boolean shared )
	{
		return new IVColumnBinding( binding, shared );
	}

	private boolean isReferenced( SlotHandle slot )
	{
		// Depth-first over every slot of every element below the slot; it stops at the first item
		// whose reference is this element.
		for ( Iterator it = slot.iterator( ); it.hasNext( ); )
		{
			DesignElementHandle item = (DesignElementHandle) it.next( );
			// The reference is matched by object identity with this item's handle.
			if ( item instanceof ReportItemHandle && ( (ReportItemHandle) item ).getDataBindingReference( ) == handle )
				return true;
			for ( int i = 0; i < item.getDefn( ).getSlotCount( ); i++ )
			{
				if ( isReferenced( item.getSlot( i ) ) )
					return true;
			}
		}
		return false;
	}

	@Override
	public DesignElementHandle getElementHandle( )
	{
		return handle;
	}

	/** The element's definition name in upper case, e.g. TABLE, LABEL, DATA, EXTENDEDITEM. */
	@Override
	public String getElementTypeString( )
	{
		return handle.getDefn( ).getName( ).toUpperCase( );
	}

	@Override
	public List<IIVElement> getChildren( )
	{
		List<IIVElement> children = new ArrayList<IIVElement>( );
		// Slots are taken in definition order, so children come slot by slot, each wrapped by
		// create to get its specific type.
		for ( int slot = 0; slot < handle.getDefn( ).getSlotCount( ); slot++ )
		{
			SlotHandle slotHandle = handle.getSlot( slot );
			// A missing slot is skipped.
			for ( Iterator it = slotHandle == null ? null : slotHandle.iterator( ); it != null && it.hasNext( ); )
			{
				children.add( create( designHandle, (DesignElementHandle) it.next( ) ) );
			}
		}
		return children;
	}
}
