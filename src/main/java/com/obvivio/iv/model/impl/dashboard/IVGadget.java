/*
 * Wraps one dashboard gadget handle and resolves its content and its event subscriptions.
 * Subscriptions live in the subscriber's "subscriptions" property as lines of publisher, event,
 * action and argument. getObserverEvents scans every gadget of the dashboard for lines that name
 * this gadget as publisher, while getSubscriptionEvents reads this gadget's own lines and resolves
 * each publisher by name or id. Each lookup builds the dashboard afresh from the design.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetContentHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.metadata.impl.IVGadgetMetadata;
import com.obvivio.iv.model.IIVElement;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVGadgetEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A gadget of a dashboard.
 */
public class IVGadget implements IIVGadget
{
	private final ReportDesignHandle designHandle;
	private final IGadgetItemHandle gadgetHandle;

	public IVGadget( ReportDesignHandle designHandle, IGadgetItemHandle gadgetHandle )
	{
		this.designHandle = designHandle;
		this.gadgetHandle = gadgetHandle;
	}

	public IGadgetItemHandle getGadgetHandle( )
	{
		return gadgetHandle;
	}

	public String getName( )
	{
		return gadgetHandle.getName( );
	}

	public IIVElementMetadata getElementMetadata( IIVContext context )
	{
		return new IVGadgetMetadata( this, context );
	}

	/** The gadgets subscribed to this gadget's event with the action. */
	public List<IIVGadgetEvent> getObserverEvents( String event, String action )
	{
		List<IIVGadgetEvent> events = new ArrayList<IIVGadgetEvent>( );
		for ( IIVGadget other : getDashboard( ).getAllGadgets( ) )
		{
			IGadgetItemHandle subscriber = ( (IVGadget) other ).gadgetHandle;
			for ( String[] line : subscriptions( subscriber ) )
			{
				// The publisher is matched by name only here, unlike getSubscriptionEvents, which
				// also accepts an id.
				if ( line[0].equals( getName( ) ) && line[1].equals( event ) && line[2].equals( action ) )
				{
					// The event holds the subscribing gadget and its handle, with the line's
					// argument as the column it applies to; an empty argument becomes null.
					events.add( new IVGadgetEvent( (IVGadget) other, subscriber, line[3] ) );
				}
			}
		}
		return events;
	}

	/** The gadgets whose event with the action this gadget is subscribed to. */
	public List<IIVGadgetEvent> getSubscriptionEvents( String event, String action )
	{
		List<IIVGadgetEvent> events = new ArrayList<IIVGadgetEvent>( );
		for ( String[] line : subscriptions( gadgetHandle ) )
		{
			// Lines for other events or actions are skipped before any lookup, and a publisher
			// that resolves to no gadget is skipped too.
			IIVGadget publisher = line[1].equals( event ) && line[2].equals( action )
					? getDashboard( ).getGadget( line[0] ) : null;
			if ( publisher != null )
			{
				events.add( new IVGadgetEvent( (IVGadget) publisher, gadgetHandle, line[3] ) );
			}
		}
		return events;
	}

	private IVDashboard getDashboard( )
	{
		// Built anew on each call, so every matching line in getSubscriptionEvents rebuilds the
		// dashboard.
		return new IVDashboard( designHandle, new DashboardElementFactory( designHandle ).getDashboard( ) );
	}

	/** The subscription lines of a gadget, split in publisher, event, action and argument. */
	private static List<String[]> subscriptions( IGadgetItemHandle gadget )
	{
		List<String[]> lines = new ArrayList<String[]>( );
		Object all = gadget.getProperty( "subscriptions" ); //$NON-NLS-1$
		// A missing property gives no lines; otherwise the value's string form is split into lines
		// at each newline.
		for ( String line : all == null ? new String[0] : all.toString( ).split( "\n" ) ) //$NON-NLS-1$
		{
			// At most four parts are split off, so the argument keeps any later bars:
			// "Sel1|change|filter|Country" gives publisher Sel1, event change, action filter and
			// argument Country. Lines with fewer than four parts are dropped.
			String[] parts = line.split( "\\|", 4 ); //$NON-NLS-1$
			if ( parts.length == 4 )
			{
				lines.add( parts );
			}
		}
		return lines;
	}

	/** A data view or a selector for those contents, null for other contents. */
	public IIVElement getGadgetContent( )
	{
		IGadgetContentHandle content = gadgetHandle.getContent( );
		if ( content instanceof IDataViewHandle )
		{
			return new IVDataView( designHandle, (IDataViewHandle) content );
		}
		if ( content instanceof IDataSelectorHandle )
		{
			// Selectors are obtained through IVSelector.getInstance rather than a constructor.
			return IVSelector.getInstance( designHandle, (IDataSelectorHandle) content );
		}
		return null;
	}
}
