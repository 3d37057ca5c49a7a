package com.obvivio.iv.model.dashboard;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;
import com.obvivio.iv.model.IIVElement;

import java.util.List;

/**
 * A gadget of a dashboard.
 */
public interface IIVGadget
{
	/**
	 * IVGadgetMetadata uses this name as the iid, since the gadget may have no content to take an
	 * id from.
	 */
	String getName( );

	/** What the gadget shows: a data view, a selector or another element. */
	IIVElement getGadgetContent( );

	/** The gadget's metadata (an IIVGadgetMetadata), keyed by its name. */
	IIVElementMetadata getElementMetadata( IIVContext context );

	/** The gadgets subscribed to this gadget's event with the action. */
	List<IIVGadgetEvent> getObserverEvents( String event, String action );

	/** The gadgets whose event with the action this gadget is subscribed to. */
	List<IIVGadgetEvent> getSubscriptionEvents( String event, String action );
}
