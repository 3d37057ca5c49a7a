package com.obvivio.iv.model;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.metadata.IIVElementMetadata;

import java.util.List;

import org.eclipse.birt.report.model.api.DesignElementHandle;

/**
 * An element of a report design as the viewer sees it.
 */
public interface IIVElement
{
	/**
	 * In IVElement, an element without a handle returns an empty list; the design returns its body
	 * items.
	 */
	List<IIVElement> getChildren( );

	/** The view of the element that is shown (the element itself when it has no views). */
	IIVElement getCurrentView( );

	/** The element whose views this element belongs to (the element itself when it is no view). */
	IIVElement getMasterView( );

	DesignElementHandle getElementHandle( );

	/** The element's metadata, or null for elements that have none. */
	IIVElementMetadata getElementMetadata( IIVContext context );

	String getElementTypeString( );

	/**
	 * In IVElement this is 0 for an element without a handle, and getIid gives this number as
	 * text.
	 */
	long getId( );

	String getIid( );

	String getName( );

	boolean getVisibility( );

	boolean isSubQuery( );
}
