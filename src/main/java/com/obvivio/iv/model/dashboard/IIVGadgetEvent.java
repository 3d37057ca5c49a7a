package com.obvivio.iv.model.dashboard;

/**
 * A subscription between two gadgets of a dashboard, seen from one of them: the other gadget, the
 * column the event applies to and the apply button that holds it back.
 */
public interface IIVGadgetEvent
{
	/**
	 * Which side this gadget is on depends on whether getObserverEvents or getSubscriptionEvents
	 * returned the event.
	 */
	IIVGadget getGadget( );

	/** The column the event applies to, or null for the publisher's own column. */
	String getApplyTo( );

	/** The apply button of the subscriber that holds the event back, or null. */
	String getApplyButtonName( );

	/** Marks the subscriber as waiting (or no longer waiting) for its apply button. */
	void setIsDirty( boolean dirty );
}
