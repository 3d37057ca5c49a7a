/*
 * Wraps one category object of a linked data model's JSON and makes a handle for each of its
 * column entries, passing on the module so each column can find its origin data set.
 */
package com.obvivio.birt.report.model.api;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * A named group of columns of a linked data model.
 */
public class CategoryHandle
{
	private final ModuleHandle module;
	private final JSONObject category;

	CategoryHandle( ModuleHandle module, JSONObject category )
	{
		this.module = module;
		this.category = category;
	}

	public List<CategoryColumnHandle> getCategoryColumns( )
	{
		List<CategoryColumnHandle> columns = new ArrayList<CategoryColumnHandle>( );
		// A category without a "columns" array yields an empty list; each entry must be a JSON
		// object for the cast, and every call makes new handles.
		JSONArray array = category.optJSONArray( "columns" );
		if ( array != null )
		{
			for ( Object column : array )
			{
				columns.add( new CategoryColumnHandle( module, (JSONObject) column ) );
			}
		}
		return columns;
	}

	public String getName( )
	{
		return category.optString( "name", null );
	}
}
