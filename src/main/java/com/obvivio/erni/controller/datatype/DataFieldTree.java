package com.obvivio.erni.controller.datatype;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The fields of a data source as the designer lists them: grouped by category, in the order
 * they were added.
 */
public class DataFieldTree
{
	/**
	 * A linked map, so the categories come out in the order their first field was added.
	 */
	private final Map<String, JSONArray> categories = new LinkedHashMap<String, JSONArray>( );

	public void addField( String name, String id, String displayName, String heading,
			String description, String category, String dataType, Integer nativeType, double width,
			boolean visible, String alignment, String formatCategory, String format,
			String analysisType, String analysisFunction, String analysisColumn,
			boolean oidAvailable, boolean hyperlink )
	{
		JSONObject field = new JSONObject( );
		field.put( "name", name ); //$NON-NLS-1$
		field.put( "id", id ); //$NON-NLS-1$
		field.put( "displayName", displayName ); //$NON-NLS-1$
		field.put( "heading", heading ); //$NON-NLS-1$
		field.put( "description", description ); //$NON-NLS-1$
		field.put( "dataType", dataType ); //$NON-NLS-1$
		field.put( "nativeType", nativeType ); //$NON-NLS-1$
		field.put( "width", width ); //$NON-NLS-1$
		field.put( "visible", visible ); //$NON-NLS-1$
		field.put( "alignment", alignment ); //$NON-NLS-1$
		field.put( "formatCategory", formatCategory ); //$NON-NLS-1$
		field.put( "format", format ); //$NON-NLS-1$
		field.put( "analysisType", analysisType ); //$NON-NLS-1$
		field.put( "analysisFunction", analysisFunction ); //$NON-NLS-1$
		field.put( "analysisColumn", analysisColumn ); //$NON-NLS-1$
		field.put( "oidAvailable", oidAvailable ); //$NON-NLS-1$
		field.put( "hyperlink", hyperlink ); //$NON-NLS-1$
		// The first field of a category creates its array; later ones append in call order, and
		// repeated fields are kept.
		if ( !categories.containsKey( category ) )
		{
			categories.put( category, new JSONArray( ) );
		}
		categories.get( category ).add( field );
	}

	/** {category: [field, ...], ...} */
	public JSONObject toJSON( )
	{
		JSONObject json = new JSONObject( );
		// Copies the categories one by one, so the JSON object keeps the insertion order.
		for ( Map.Entry<String, JSONArray> category : categories.entrySet( ) )
		{
			json.put( category.getKey( ), category.getValue( ) );
		}
		return json;
	}
}
