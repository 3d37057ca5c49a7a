/*
 * Wraps an Argument element of the configuration file. Its attributes are read from the element on
 * each call, while the first DataTypes and Values children are built once by the constructor
 * through SchemaElements.list.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** An argument of a function: its name, label, aggregation type, default, data types and values. */
public class Argument
{
	private final Element element;

	private final DataTypes dataTypes;

	private final Values values;

	public Argument( Element element )
	{
		this.element = element;
		// Only direct children count. Any DataTypes or Values element after the first is ignored,
		// and null stands for none.
		List<DataTypes> types = SchemaElements.list( element, "DataTypes", DataTypes.class );
		dataTypes = types.isEmpty( ) ? null : types.get( 0 );
		List<Values> valueList = SchemaElements.list( element, "Values", Values.class );
		values = valueList.isEmpty( ) ? null : valueList.get( 0 );
	}

	public String getArgumentName( )
	{
		return element.getAttribute( "name" );
	}

	public String getLabel( )
	{
		return element.getAttribute( "label" );
	}

	public String getAggregationType( )
	{
		return element.getAttribute( "aggregationType" );
	}

	public String getDefaultValue( )
	{
		return element.getAttribute( "defaultValue" );
	}

	public DataTypes getDataTypes( )
	{
		return dataTypes;
	}

	public Values getValues( )
	{
		return values;
	}
}
