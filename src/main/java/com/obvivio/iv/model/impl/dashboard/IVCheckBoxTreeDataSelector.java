/*
 * Check-box tree data selector that stores the user's picks as root-to-leaf paths on a tree group
 * handle and turns them into a JavaScript filter expression. setValues clears the stored lists,
 * then setSelectedValue stores each comma-separated string as one path, or stores a single integer
 * version when the selector is data-mart-version based. createTreeSelectorFilterExpression reads
 * the paths back through getLocaleNeutralValues and processCommanInSelectedValues and merges them
 * into one nested map whose leaves are true. It serialises that map to JSON and wraps it in a
 * self-invoking function that walks the map with each row's column values. A literal comma inside
 * a value is carried as "%2C", because plain commas separate tree levels.
 */
package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.ICheckBoxTreeDataSelectorGroupHandle;
import com.obvivio.birt.report.model.api.dashboard.IColumnSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.birt.report.model.api.dashboard.ISelectedValuesHandle;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.utility.IVDataTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.json.JSONException;
import org.json.JSONObject;

public class IVCheckBoxTreeDataSelector extends IVGroupDataSelector
{

	public IVCheckBoxTreeDataSelector( ReportDesignHandle designHandle,
			IDataSelectorHandle handle )
	{
		// The handle is stored only if it is a tree group handle; every cast to
		// ICheckBoxTreeDataSelectorGroupHandle below relies on this check.
		super( designHandle, null );
		if ( handle instanceof ICheckBoxTreeDataSelectorGroupHandle )
		{
			selectorHandle = handle;
		}
	}
	
	/**
	 * The option accessors below read and write straight through the handle and keep no state in
	 * this object.
	 */
	public boolean allowMultiValue()
    {
        return ((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).allowMultiValue();
    }
	
	public boolean isSearchEnabled()
    {
	   return ((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).isSearchEnabled();
       
    }
	
	public void setAllowMultiValue( boolean allowMultiValue) throws SemanticException
    {
		((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).setAllowMultiValue(allowMultiValue);
    }
	
	public void setSearchEnabled( boolean searchEnable) throws SemanticException
    {
		((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).setSearchEnable(searchEnable);
    }
	
	public void setRootName( String rootName) throws SemanticException
    {
		((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).setRootName(rootName);
    }
	
	public String getRootName() throws SemanticException
    {
	   return ((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).getRootName();
    }
	
	public void setNullValueOption( String option ) throws SemanticException
    {
		((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).setNullValueOption(option);
    }
	
	public String getNullValueOption() throws SemanticException
    {
       return ((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).getNullValueOption();
    }
	
	public String getCustomValue()
    {
        // The custom value is read as a generic handle property and cast to String.
        return (String)getSelectorHandle().getProperty("customValue");
    }

	/**
	 * Sets the values that have been selected in a selector.
	 * 
	 * @param values
	 *            The set of values selected.
	 */
	@Override
	public boolean setValues( String[] values ) throws IVExecutionException
	{
		// Clearing first makes setValues replace the current selection instead of appending to it.
		try
		{
			((ICheckBoxTreeDataSelectorGroupHandle)selectorHandle).clearSelectedValuesList();
		}
		catch ( SemanticException e1 )
		{
			throw new IVExecutionException(e1);
		}
		if ( values != null && values.length > 0 )
		{
			for ( String item : values )
			{
				if ( item != null )
				{
					// Each item is one path, with commas separating levels: "East,Boston%2CMA"
					// becomes the levels "East" and "Boston,MA" once setSelectedValue decodes it.
					setSelectedValue( item.split( "," ) );
				}
				if (item == null){
					// A null item is stored as a one-level path holding null, so a null selection
					// survives as its own entry.
					setSelectedValue( new String[1]);
				}
			}
		}
		// Returns true on every path that completes; failures surface only as exceptions.
		return true;
	}


	/**
	 * Sets the values that have been selected in a selector.
	 * 
	 * @param values
	 *            The set of values selected.
	 */
	public boolean setSelectedValue( String[] values )
			throws IVExecutionException
	{
		if ( values != null && values.length > 0 )
		{
			// In data-mart mode only the first element is used and it must parse as an int; a
			// non-numeric value becomes IVExecutionException, while an empty or null first element
			// falls through to normal path storage.
			if ( isDataMartVersionBased( ) && values[0] != null
					&& values[0].length( ) > 0 )
			{
				try
				{
					setDataMartVersion( Integer.parseInt( values[0] ) );
				}
				catch ( NumberFormatException exception )
				{
					throw new IVExecutionException( exception );
				}
			}
			else
			{
				// One selected-values entry per path, holding one value per tree level in order.
				ISelectedValuesHandle selectedHandle = new DashboardElementFactory( designHandle ).newSelectedValues( );

				for ( String value : values )
				{
					try
					{
						// Decodes "%2C" back to a comma; null levels are stored as null.
						selectedHandle.addSelectedValue( value == null
								? null
								: value.replaceAll( "%2C",
										"," ) );
					}
					catch ( SemanticException exception )
					{
						throw new IVExecutionException( exception );
					}
				}
				try
				{
					( (ICheckBoxTreeDataSelectorGroupHandle) selectorHandle ).addSelectedValues( selectedHandle );
				}
				catch ( SemanticException exception )
				{
					throw new IVExecutionException( exception );
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns one String[] per stored path. In data-mart mode this is a single one-level path
	 * holding the version number. The text "null" becomes Java null, so the stored path
	 * ["2020","null"] comes back as ["2020", null].
	 */
	public String[][] getLocaleNeutralValues( IVCheckBoxTreeDataSelector selector,
			IColumnSettingHandle valueColumnHandle )
			throws IVExecutionException
	{
		String[][] trees = null;
		List<List> dataList = null;
		if ( isDataMartVersionBased( ) )
		{
			dataList = new ArrayList<List>( );
			List<String> list = new ArrayList<String>( );
			list.add( Integer.toString( getDataMartVersion( ) ) );
			dataList.add( list );
		}
		else
		{
			// A null locale skips date and time localisation, keeping values locale neutral.
			dataList = processCommanInSelectedValues( selector, valueColumnHandle, null );
		}

		trees = new String[dataList.size( )][];
		int index = 0;
		for ( Iterator iterator = dataList.iterator( ); iterator.hasNext( ); index++ )
		{
			List e = (List) iterator.next( );

			String[] data = null;
			data = e == null ? null : (String[]) e.toArray( STRING_TYPE );

			if ( data != null )
			{
				if ( data.length == 1 && "null".equals( data[0] ) )
				{
					data[0] = null;
				}
				else
				{
					for ( int i = 0; i < data.length; i++ )
					{					
						if ( "null".equals( data[i] ) )
						{
							data[i] = null;
						}
					}
				}
			}
			trees[index] = data;
		}
		return trees;
	}
	

	/**
	 * For each stored path, normalises each level that has a matching column setting. It decodes
	 * "%2C", trims whole floats to integers for float columns, and, when a locale is given,
	 * converts date and time types through IVDataTypeUtil. Results are written back into the list
	 * obtained from getSelectedValues, and each list, even a null or empty one, is added to the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	public List<List> processCommanInSelectedValues(
			IVCheckBoxTreeDataSelector selector,
			IColumnSettingHandle valueColumnHandle, Locale locale )
			throws IVExecutionException
	{
		@SuppressWarnings("rawtypes")
		List selectedValuesLists = ((ICheckBoxTreeDataSelectorGroupHandle)selector.getSelectorHandle()).getAllSelectedValuesLists();
		List<List> parsedSelectedValuesLists = new ArrayList<List>( );
		List columnSettingsList = selector.getAllColumnSettings( );

		int columnSettingLevel = columnSettingsList.size( );
		for ( int i = 0; i < selectedValuesLists.size( ); i++ )
		{
			ISelectedValuesHandle handle = (ISelectedValuesHandle) selectedValuesLists.get( i );
			List<String> selectedValues = handle.getSelectedValues( );
			if ( selectedValues != null && selectedValues.size( ) > 0 )
			{
				for ( int index = 0; index < selectedValues.size( ); index++ )
				{
					// Levels beyond the number of configured columns are left as stored.
					if ( columnSettingLevel > index )
					{
						String valueString = selectedValues.get( index );
						if ( valueString != null )
							valueString = valueString.replaceAll( "%2C",
									"," );
						IColumnSettingHandle columnListHandle = (IColumnSettingHandle) columnSettingsList.get( index );
						String dataType = getDataType( columnListHandle );
						// For example "2.0" becomes "2" while "2.5" is kept, so values match
						// however the column printed them.
						if ( "float".equals( dataType ) )
						{
							selectedValues.set( index,
									formatDoubleValue( valueString ) );
						}
						else
						{
							selectedValues.set( index, valueString );
						}
						// Need to convert the locale data to locale neutral
						// data
						if ( locale != null )
						{
							if ( "date-time".equalsIgnoreCase( dataType )
									|| "dateTime".equalsIgnoreCase( dataType )
									|| "date".equalsIgnoreCase( dataType )
									|| "time".equalsIgnoreCase( dataType ) )
							{
								selectedValues.set( index,
										IVDataTypeUtil.getLocalizedDate( selectedValues.get( index ),
												locale,
												dataType ) );
							}
						}
					}

				}

			}
			// One result entry per stored list, in stored order; a null list stays a null row
			// downstream.
			parsedSelectedValuesLists.add( selectedValues );
		}
		return parsedSelectedValuesLists;
	}

	
	@Override
	public boolean isTreeSelector( )
    {
        return true;
    }

	/**
	 * Produces "(function() {var obj = <json>; ...}( e1, e2 ))". The body looks up each argument
	 * in turn, treating null as key "null". A missing key returns false, a value of true returns
	 * true, and otherwise the lookup descends. With data {"A":{"B":true}}, row A,B is true, row
	 * A,C is false, and row A alone is true because obj is still defined after the loop.
	 */
	private String createTreeSelectorFilterExpressionLogic( String dataExpr,
			String[] dataExistExpr )
	{
		StringBuffer argExprBuf = new StringBuffer();
		argExprBuf.append( "( " );
		// With no column expressions the call gets no arguments and the function returns false,
		// because arguments.length is 0.
		if( dataExistExpr.length > 0 )
		{
			argExprBuf.append( dataExistExpr[0]);
			for ( int i = 1; i < dataExistExpr.length; i++ )
			{
				argExprBuf.append( ", " );
				argExprBuf.append( dataExistExpr[i] );
			}
		}
		argExprBuf.append( " )" );

		StringBuffer funBuf = new StringBuffer();
		funBuf.append( "var value;" ); //$NON-NLS-1$
		funBuf.append( "for (var i=0;i<arguments.length;i++)" ); //$NON-NLS-1$
		funBuf.append( "{" ); //$NON-NLS-1$
		funBuf.append( "var name = arguments[i];" ); //$NON-NLS-1$
		funBuf.append( "if ( name == null ) " ); //$NON-NLS-1$
		// Matches the "null" key that createTreeSelectorExpressionData writes for null levels.
		funBuf.append( "{ name = \"null\"; }" ); //$NON-NLS-1$
		funBuf.append( "value = obj[name];" ); //$NON-NLS-1$

		// A falsy lookup covers undefined, meaning this row's value at this level was not
		// selected.
		funBuf.append( "if (!value)" ); //$NON-NLS-1$
		funBuf.append( "{" ); //$NON-NLS-1$
		funBuf.append( "return false;" ); //$NON-NLS-1$
		funBuf.append( "}" ); //$NON-NLS-1$
		// Strict comparison separates a selected leaf (true) from a nested map to descend into.
		funBuf.append( "if (value === true)" ); //$NON-NLS-1$
		funBuf.append( "{" ); //$NON-NLS-1$
		funBuf.append( "return true;" ); //$NON-NLS-1$
		funBuf.append( "}" ); //$NON-NLS-1$

		funBuf.append( "obj = value;" ); //$NON-NLS-1$
		funBuf.append( "}" ); //$NON-NLS-1$
		funBuf.append( "return ((arguments.length > 0) && ( obj!==undefined) );" ); //$NON-NLS-1$

		StringBuffer fixExprBuf = new StringBuffer();
		fixExprBuf.append( "(function() {" ); //$NON-NLS-1$
		fixExprBuf.append( "var obj = " ); //$NON-NLS-1$	
		fixExprBuf.append( dataExpr + ";" ); //$NON-NLS-1$
		fixExprBuf.append( funBuf.toString( ) );
		fixExprBuf.append( "}" ); //$NON-NLS-1$
		fixExprBuf.append( argExprBuf.toString( ) );
		fixExprBuf.append( ")" ); //$NON-NLS-1$
		
		return fixExprBuf.toString( );
	}

	/**
	 * Builds one JavaScript field expression per column setting in level order, so argument i of
	 * the filter function lines up with level i of each path.
	 */
	private String[] createTreeColumnExpression( )
	{
		List allColumnSettings = getAllColumnSettings( );
		int valuesLevelCount = allColumnSettings.size( );
		String[] valuesColumnExpressions = new String[valuesLevelCount];
		for ( int i = 0; i < valuesLevelCount; i++ )
		{
			valuesColumnExpressions[i] = JSExpressionUtil.dataField2Expression( ( (IColumnSettingHandle) allColumnSettings.get( i ) ).getValueColumn( ),
					false );
		}
		return valuesColumnExpressions;
	}

	/**
	 * Merges one path into the shared nested map. Each level is written as true if absent, and
	 * when the next level arrives the previous key's value is replaced with a map unless it
	 * already is one. Adding ["A","B"] to an empty map gives {A:{B:true}}. Adding ["A"] afterwards
	 * leaves it unchanged, and adding ["A","B","C"] turns B into {C:true}.
	 */
	private void createTreeSelectorExpressionData(
			Map<Object, Object> expressionData, String[] data )
	{
		Object value = null;
		String previousData = null;

		Map<Object, Object> objEntry = expressionData;

		for ( int i = 0; i < data.length; i++ )
		{
			String pathEntry = data[i];
			if ( pathEntry == null )
				pathEntry = "null";

			if ( previousData != null )
			{
				// A true leaf or a missing entry is replaced by a fresh map, so a deeper path
				// turns a leaf into a branch.
				if ( !( objEntry.get( previousData ) instanceof Map )
						|| objEntry.get( previousData ) == null )
				{
					value = new HashMap<Object, Object>( );
					objEntry.put( previousData, value );
				}
				else
				{
					value = objEntry.get( previousData );
				}

				objEntry = (Map<Object, Object>) value;
			}

			// Existing entries are kept so that earlier paths sharing this prefix are not
			// overwritten.
			boolean isTrue = ( objEntry.get( pathEntry ) != null );
			if ( !isTrue )
				objEntry.put( pathEntry, true );

			previousData = pathEntry;
		}
	}
	
	/**
	 * Returns the integer text when the parsed double is whole ("4.0" becomes "4") and the input
	 * unchanged otherwise. Null or non-numeric input is caught and returned as is. Values outside
	 * int range such as "1e10" also come back unchanged, because the saturated int cast differs
	 * from the double.
	 */
	private String formatDoubleValue( String value )
	{
		try
		{
			double d = Double.parseDouble( value );
			int i = (int) d;
			if ( (double) i != d )
			{
				return value;
			}
			else
			{
				return String.valueOf( i );
			}
		}
		catch ( Exception e )
		{
			return value;
		}
	}

    /**
     * Creates the filter expression for Tree Selector.
     * 
     * @return The String of filter expression
     * @throws IVExecutionException 
     */
    public String createTreeSelectorFilterExpression() throws IVExecutionException
    {
        // Requires at least one column setting, since the first one is read unconditionally.
        String[][] values = getLocaleNeutralValues( this,
              (IColumnSettingHandle)getAllColumnSettings().get( 0 ) );
        // With no stored paths there is nothing to filter on, and null is returned.
        if ( values.length == 0 )
            return null;

        String FUN_ARG_EXPR = "";
        String[] dataExistExpr = createTreeColumnExpression( );
        // One map is shared across all paths so they merge into a single tree.
        HashMap dataExpr = new HashMap( );

        for ( int i = 0; i < values.length; i++ )
        {
            createTreeSelectorExpressionData( dataExpr, values[i] );
        }
        JSONObject expression = new JSONObject( );
        try
        {
            // org.json wraps the nested Maps as JSONObjects, so reading it back and calling
            // toString yields the JSON text embedded as `obj`.
            expression.put( "expressionData", dataExpr );

            FUN_ARG_EXPR = createTreeSelectorFilterExpressionLogic( expression.getJSONObject( "expressionData" )
                    .toString( ), dataExistExpr );
        }
        catch ( JSONException e )
        {
            // On a JSON failure the stack trace is printed and the empty string set above is
            // returned.
            e.printStackTrace( );
        }
        return FUN_ARG_EXPR;
    }
}
