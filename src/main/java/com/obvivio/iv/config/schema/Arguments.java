/*
 * Builds one Argument per direct Argument child, in document order, when constructed. The list is
 * empty, not null, when there are none.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** The arguments of a function. */
public class Arguments
{
	private final List<Argument> argument;

	public Arguments( Element element )
	{
		argument = SchemaElements.list( element, "Argument", Argument.class );
	}

	public List<Argument> getArgument( )
	{
		return argument;
	}
}
