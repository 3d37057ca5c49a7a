/*
 * Reads the name attribute and builds a Function for each direct Function child once, at
 * construction, keeping document order.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** A category of functions. */
public class Category
{
	private final String categoryName;

	private final List<Function> function;

	public Category( Element element )
	{
		categoryName = element.getAttribute( "name" );
		function = SchemaElements.list( element, "Function", Function.class );
	}

	public String getCategoryName( )
	{
		return categoryName;
	}

	public List<Function> getFunction( )
	{
		return function;
	}
}
