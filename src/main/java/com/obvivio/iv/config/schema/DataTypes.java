/*
 * Collects the trimmed text of each direct DataType child, in document order, into an array at
 * construction. An element with none gives an empty array.
 */
package com.obvivio.iv.config.schema;

import java.util.List;

import org.w3c.dom.Element;

/** The data types an argument takes. */
public class DataTypes
{
	private final String[] dataType;

	public DataTypes( Element element )
	{
		List<String> types = SchemaElements.texts( element, "DataType" );
		dataType = types.toArray( new String[types.size( )] );
	}

	public String[] getDataType( )
	{
		return dataType;
	}
}
