package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** The functions of the calculated column dialog, by category. */
public class CalculationDialog
{
	private final List<Category> category;

	public CalculationDialog( Element element )
	{
		// Categories are kept in document order; the list is empty when there are none.
		category = SchemaElements.list( element, "Category", Category.class );
	}

	public List<Category> getCategory( )
	{
		return category;
	}
}
