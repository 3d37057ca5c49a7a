package com.obvivio.iv.model.impl;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.model.IIVElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.HideRuleHandle;
import org.eclipse.birt.report.model.api.ListingHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;

/**
 * Base of the viewer's design elements. What it answers is read from the element handle that a
 * subclass wraps; elements without a handle (filters, columns) answer as leaves.
 */
public abstract class IVElement implements IIVElement
{
	protected ReportDesignHandle designHandle;

	protected IVElement( ReportDesignHandle designHandle )
	{
		this.designHandle = designHandle;
	}

	public ReportDesignHandle getDesignHandle( )
	{
		return designHandle;
	}

	public DesignElementHandle getElementHandle( )
	{
		// Leaf default: without a handle, getId gives 0, getName gives null, and the view lookups
		// and visibility fall back to this element.
		return null;
	}

	public abstract String getElementTypeString( );

	public List<IIVElement> getChildren( )
	{
		// A new list on each call.
		return new ArrayList<IIVElement>( );
	}

	public IIVElement getCurrentView( )
	{
		DesignElementHandle handle = getElementHandle( );
		if ( handle instanceof ReportItemHandle )
		{
			// When a view is shown, the wrapped view is answered instead of this element.
			DesignElementHandle view = ( (ReportItemHandle) handle ).getCurrentView( );
			if ( view != null )
			{
				return IVReportItem.create( designHandle, view );
			}
		}
		return this;
	}

	public IIVElement getMasterView( )
	{
		DesignElementHandle handle = getElementHandle( );
		// A null view host means the element is no view, so it is its own master.
		if ( handle instanceof ReportItemHandle && ( (ReportItemHandle) handle ).getViewHost( ) != null )
		{
			return IVReportItem.create( designHandle, ( (ReportItemHandle) handle ).getViewHost( ) );
		}
		return this;
	}

	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return null;
	}

	public long getId( )
	{
		DesignElementHandle handle = getElementHandle( );
		// 0 stands for no handle; getIid then gives "0".
		return handle == null ? 0 : handle.getID( );
	}

	public String getIid( )
	{
		return String.valueOf( getId( ) );
	}

	public String getName( )
	{
		DesignElementHandle handle = getElementHandle( );
		return handle == null ? null : handle.getName( );
	}

	/**
	 * False when the element is hidden in every output format by a constant "true" rule.
	 */
	public boolean getVisibility( )
	{
		DesignElementHandle handle = getElementHandle( );
		if ( handle instanceof ReportItemHandle )
		{
			for ( Iterator it = ( (ReportItemHandle) handle ).visibilityRulesIterator( ); it.hasNext( ); )
			{
				HideRuleHandle rule = (HideRuleHandle) it.next( );
				// Only a rule for every format ("all") whose expression is the constant true hides
				// the element. Rules for single formats or with other expressions leave it
				// visible. A null expression becomes "null" through String.valueOf and does not
				// match.
				if ( "all".equalsIgnoreCase( rule.getFormat( ) ) //$NON-NLS-1$
						&& "true".equalsIgnoreCase( String.valueOf( rule.getExpression( ) ).trim( ) ) ) //$NON-NLS-1$
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True for a listing without a data set or binding reference of its own, nested in another
	 * listing: it runs as a sub-query of its container's query.
	 */
	public boolean isSubQuery( )
	{
		DesignElementHandle handle = getElementHandle( );
		// A listing with its own data set or binding reference runs its own query, so it is no
		// sub-query.
		if ( !( handle instanceof ListingHandle ) || ( (ListingHandle) handle ).getDataSet( ) != null
				|| ( (ListingHandle) handle ).getDataBindingReference( ) != null )
		{
			return false;
		}
		// Walks all the way up: any listing ancestor, not just the direct container, makes the
		// element a sub-query.
		for ( DesignElementHandle c = handle.getContainer( ); c != null; c = c.getContainer( ) )
		{
			if ( c instanceof ListingHandle )
			{
				return true;
			}
		}
		return false;
	}
}
