/*
 * Wraps a Function element: the six text getters read attributes straight from the element on each
 * call, and only the arguments are built up front.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** A function: its name, id, syntax, description, hint, expression and arguments. */
public class Function
{
	private final Element element;

	private final Arguments arguments;

	public Function( Element element )
	{
		this.element = element;
		// Only the first direct Arguments child is kept. A function without one has null
		// arguments, not an empty list, so callers must check before calling getArgument.
		List<Arguments> all = SchemaElements.list( element, "Arguments", Arguments.class );
		arguments = all.isEmpty( ) ? null : all.get( 0 );
	}

	public String getFunctionName( )
	{
		return element.getAttribute( "name" );
	}

	public String getFunctionID( )
	{
		return element.getAttribute( "id" );
	}

	public String getSyntax( )
	{
		return element.getAttribute( "syntax" );
	}

	public String getDescription( )
	{
		return element.getAttribute( "description" );
	}

	public String getHint( )
	{
		return element.getAttribute( "hint" );
	}

	public String getExpression( )
	{
		return element.getAttribute( "expression" );
	}

	public Arguments getArguments( )
	{
		return arguments;
	}
}
