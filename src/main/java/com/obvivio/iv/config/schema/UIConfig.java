/*
 * Reads each setting from the element's attributes on every call instead of caching them at
 * construction.
 */
package com.obvivio.iv.config.schema;

import org.w3c.dom.Element;

/** The viewer's user interface settings. */
public class UIConfig
{
	private final Element element;

	public UIConfig( Element element )
	{
		this.element = element;
	}

	/**
	 * Boolean.parseBoolean gives true only for a case-insensitive "true", so a missing attribute
	 * or a value such as "yes" or "1" reads as false.
	 */
	private boolean flag( String name )
	{
		return Boolean.parseBoolean( element.getAttribute( name ) );
	}

	public boolean getShowToc( )
	{
		return flag( "ShowToc" );
	}

	public boolean getShowParameterPanel( )
	{
		return flag( "ShowParameterPanel" );
	}

	public boolean getShowFacebookCommentPanel( )
	{
		return flag( "ShowFacebookCommentPanel" );
	}

	public String getDefaultSavingFolder( )
	{
		return element.getAttribute( "DefaultSavingFolder" );
	}

	public String getDefaultPrintFormat( )
	{
		return element.getAttribute( "DefaultPrintFormat" );
	}
}
