package com.obvivio.iv.datatype;

/**
 * A bound column as the filter conversions see it: binding name, display name, expression and
 * data type.
 */
public class TableBoundDataColumn
{
	private String name;
	private String displayName;
	/**
	 * Compared as text with the column references in filter expressions, so it must be written
	 * exactly as a reference, e.g. row["A"].
	 */
	private String expression;
	private String type;

	public String getName( )
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getDisplayName( )
	{
		return displayName;
	}

	public void setDisplayName( String displayName )
	{
		this.displayName = displayName;
	}

	public String getExpression( )
	{
		return expression;
	}

	public void setExpression( String expression )
	{
		this.expression = expression;
	}

	public String getType( )
	{
		return type;
	}

	public void setType( String type )
	{
		this.type = type;
	}
}
