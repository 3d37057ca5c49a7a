package com.obvivio.iv.utility;

import net.sf.json.JSONArray;
import net.sf.json.util.JSONUtils;

/**
 * Adds values to a json-lib array as plain values: json-lib would otherwise turn strings such as
 * "null", "[1]" or "{...}" into JSON values.
 */
public class JsonUtil
{
	public static void add( JSONArray array, String value )
	{
		// A string that looks like JSON is quoted so it stays a string. For example, "[1]" is
		// added as text, not as an array.
		if ( value != null && JSONUtils.mayBeJSON( value ) )
		{
			array.add( JSONUtils.quote( value ) );
		}
		else
		{
			array.add( value );
		}
	}

	/** Adds the strings of a String[] as an inner array (Object, so that add(array, null) adds a null value). */
	public static void add( JSONArray array, Object values )
	{
		JSONArray inner = new JSONArray( );
		// values must be a String[]; anything else fails with ClassCastException.
		for ( String value : (String[]) values )
		{
			add( inner, value );
		}
		array.add( inner );
	}

	public static void add( JSONArray array, double value )
	{
		array.add( Double.valueOf( value ) );
	}
}
