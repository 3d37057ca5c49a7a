package com.obvivio.iv.config.schema;

import org.w3c.dom.Element;

/** A value an argument may take, with its display text. */
public class ValueDef
{
	private final Element element;

	public ValueDef( Element element )
	{
		this.element = element;
	}

	public String getValue( )
	{
		// Both attributes are read on every call and give an empty string when missing.
		return element.getAttribute( "value" );
	}

	public String getDisplay( )
	{
		return element.getAttribute( "display" );
	}
}
