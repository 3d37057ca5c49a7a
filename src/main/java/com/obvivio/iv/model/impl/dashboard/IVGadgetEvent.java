package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.iv.model.dashboard.IIVGadget;
import com.obvivio.iv.model.dashboard.IIVGadgetEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A subscription line "publisher|event|action|argument" of a subscriber gadget, seen from one end;
 * the argument names the column the event applies to. The subscriber's properties
 * "applyButtonName" and "isDirty" say which apply button holds the event back and whether it
 * does now.
 */
public class IVGadgetEvent implements IIVGadgetEvent
{
	private static final Logger logger = Logger.getLogger( IVGadgetEvent.class.getName( ) );

	private final IVGadget gadget;
	private final IGadgetItemHandle subscriber;
	private final String applyTo;

	IVGadgetEvent( IVGadget gadget, IGadgetItemHandle subscriber, String applyTo )
	{
		this.gadget = gadget;
		this.subscriber = subscriber;
		// An empty argument is stored as null, so callers test only for null.
		this.applyTo = applyTo == null || applyTo.length( ) == 0 ? null : applyTo;
	}

	public IIVGadget getGadget( )
	{
		return gadget;
	}

	public String getApplyTo( )
	{
		return applyTo;
	}

	public String getApplyButtonName( )
	{
		Object name = subscriber.getProperty( "applyButtonName" ); //$NON-NLS-1$
		// Null when the subscriber names no apply button.
		return name == null ? null : name.toString( );
	}

	public void setIsDirty( boolean dirty )
	{
		try
		{
			subscriber.setProperty( "isDirty", Boolean.valueOf( dirty ) ); //$NON-NLS-1$
		}
		catch ( SemanticException e )
		{
			// A failure to set the flag is logged, not thrown, so the event handling goes on.
			logger.log( Level.WARNING, "Cannot mark gadget " + subscriber.getName( ), e ); //$NON-NLS-1$
		}
	}
}
