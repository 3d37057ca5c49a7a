/*
 * Wraps a values element and keeps, from construction on, the ValueDef list that
 * SchemaElements.list builds from its ValueDef children.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** The values an argument may take. */
public class Values
{
	private final List<ValueDef> valueDef;

	public Values( Element element )
	{
		valueDef = SchemaElements.list( element, "ValueDef", ValueDef.class );
	}

	public List<ValueDef> getValueDef( )
	{
		return valueDef;
	}
}
