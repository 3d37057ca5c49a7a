package com.obvivio.birt.report.model.api;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A linked data model: a joint data set of the design over its origin data sets, whose user
 * property "categories" holds its columns grouped in categories, as JSON:
 * [{"name": category, "columns": [{"name", "dataType", "dataSet": origin data set, "alias":
 * alias of the origin, "column": result set column of the origin}]}].
 */
public class LinkedDataModelHandle
{
	protected final DataSetHandle model;

	public LinkedDataModelHandle( DataSetHandle model )
	{
		this.model = model;
	}

	/**
	 * Package-private so that only this package reaches the underlying data set.
	 */
	DataSetHandle getModel( )
	{
		return model;
	}

	/**
	 * Removes the joint data set from the design; the origin data sets stay.
	 */
	public void drop( ) throws SemanticException
	{
		model.drop( );
	}

	/**
	 * The JSON is parsed again on every call, so each call gives a new list of new handles. The
	 * list is empty when "categories" is unset. Each array entry must be a JSON object, or the
	 * cast fails.
	 */
	public List<CategoryHandle> getCategories( )
	{
		List<CategoryHandle> categories = new ArrayList<CategoryHandle>( );
		String json = model.getStringProperty( "categories" );
		if ( json != null )
		{
			for ( Object category : JSONArray.fromObject( json ) )
			{
				categories.add( new CategoryHandle( model.getModuleHandle( ),
						(JSONObject) category ) );
			}
		}
		return categories;
	}

	public long getID( )
	{
		return model.getID( );
	}

	public String getName( )
	{
		return model.getName( );
	}
}
