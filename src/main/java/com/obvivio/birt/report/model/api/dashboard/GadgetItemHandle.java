/*
 * Backs a gadget. Its caption and content are single children of roles "caption" and "content".
 * Its display flags, content type and external URI are element properties, with the flags read
 * with defaults. subscribeTo appends one line per subscription to the "subscriptions" property,
 * building a newline-separated list.
 */
package com.obvivio.birt.report.model.api.dashboard;

import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.elements.FreeForm;

/**
 * Position, size and z-index are the item's own properties. Subscriptions to other gadgets'
 * events are lines "gadget|event|action|argument" of the user property "subscriptions".
 */
class GadgetItemHandle extends TitledHandle implements IGadgetItemHandle
{
	GadgetItemHandle( Module module, FreeForm element )
	{
		super( module, element );
	}

	public IGadgetCaptionHandle getCaption( )
	{
		return (IGadgetCaptionHandle) child( "caption" );
	}

	public IGadgetContentHandle getContent( )
	{
		// Content that is not gadget content, or no content at all, gives null rather than a
		// ClassCastException.
		Object content = child( "content" );
		return content instanceof IGadgetContentHandle
				? (IGadgetContentHandle) content
				: null;
	}

	public String getExternalGadgetURI( )
	{
		return getStringProperty( "externalGadgetURI" );
	}

	public String getGadgetContentType( )
	{
		return getStringProperty( "gadgetContentType" );
	}

	/**
	 * isVisible, showBorder and showTitle count an unset flag as true; showScrollBar counts it as
	 * false.
	 */
	public boolean isVisible( )
	{
		return getBoolean( "isVisible", true );
	}

	public void setCaption( IGadgetCaptionHandle caption )
			throws SemanticException
	{
		setChild( "caption", caption );
	}

	public void setContent( IGadgetContentHandle content )
			throws SemanticException
	{
		setChild( "content", content );
	}

	public void setExternalGadgetURI( String uri ) throws SemanticException
	{
		setProperty( "externalGadgetURI", uri );
	}

	public void setGadgetContentType( String type ) throws SemanticException
	{
		setProperty( "gadgetContentType", type );
	}

	public void setShowScrollBar( Boolean show ) throws SemanticException
	{
		setProperty( "showScrollBar", show );
	}

	public void setVisible( boolean visible ) throws SemanticException
	{
		setProperty( "isVisible", visible );
	}

	public boolean showBorder( )
	{
		return getBoolean( "showBorder", true );
	}

	public boolean showScrollBar( )
	{
		return getBoolean( "showScrollBar", false );
	}

	public boolean showTitle( )
	{
		return getBoolean( "showTitle", true );
	}

	public void subscribeTo( String gadgetName, String event, String action,
			Object argument ) throws SemanticException
	{
		// A null argument writes an empty last field: subscribeTo("chart", "click", "filter",
		// null) gives the line "chart|click|filter|".
		String line = gadgetName + "|" + event + "|" + action + "|"
				+ ( argument == null ? "" : argument );
		String all = getStringProperty( "subscriptions" );
		if ( all == null )
		{
			// The first subscription becomes the whole property value.
			setProperty( "subscriptions", line );
		}
		else if ( !( "\n" + all + "\n" ).contains( "\n" + line + "\n" ) )
		{
			// Wrapping both sides in newlines matches whole lines only, so "a|b|c|1" is not taken
			// as present when "a|b|c|12" is stored. An identical line is skipped, so subscribing
			// twice changes nothing.
			setProperty( "subscriptions", all + "\n" + line );
		}
	}
}
