package com.obvivio.iv.model.impl;

import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.IIVFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ExpressionListHandle;
import org.eclipse.birt.report.model.api.FilterConditionElementHandle;
import org.eclipse.birt.report.model.api.FilterConditionHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;
import org.eclipse.birt.report.model.api.metadata.PropertyValueException;
import org.eclipse.birt.report.model.metadata.MetaDataDictionary;

/**
 * IVFilter is the Filter/Slicer implementation class.
 * 
 */

public final class IVFilter extends IVElement implements IIVFilter
{
	
	/** 
	 * Filter Handle could be a FilterConditionHandle or
	 * a FilterConditionElementHandle.
	 */
	private final Object filterHandle; 
	
	// Property name of the custom value
	public static final String FILTER_CUSTOM_VALUE_TAG = "customValue";		//$NON-NLS-1$
	
	/**
	 * Initializes the IVFilter instance without a filter handle.
	 * @param designHandle	Report design handle.
	 */
	public IVFilter( ReportDesignHandle designHandle)
	{
		super( designHandle );
		filterHandle = null;
	}	
	
	/**
	 * Initializes the IVFilter instance with either a FilterConditionHandle
	 * or a FilterConditionElementHandle.
	 * @param designHandle	Report design handle.
	 * @param obj			Filter/Slicer handle.
	 */
	public IVFilter( ReportDesignHandle designHandle, Object obj ) 
	{
		super( designHandle );		
		this.filterHandle = obj;
	}
		
	/**
	 * Remove the filter/slicer.
	 */
	public void clear( ) throws IVExecutionException
	{
		try 
		{
			if ( filterHandle instanceof FilterConditionHandle )
			{
				FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
				handle.drop();
			}
			else if( filterHandle instanceof FilterConditionElementHandle )
			{
				FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
				handle.drop();
			}
		} 
		catch ( PropertyValueException e ) 
		{		
			throw new IVExecutionException( e );
		} 
		catch ( SemanticException e ) 
		{
			throw new IVExecutionException( e );
		}
	}
	
	/**
	 * Get column expression of data set type filter.
	 */
	public String getColumnName( boolean isInSQL ) throws IVExecutionException
	{
		// Returns null when the handle is null or of another type; the anyOf prefix is stripped
		// before the binding-name conversion so that only the first argument is converted.
		String columnName = getExpression( );
		if ( columnName != null )
		{
			// retrieve columnName from anyOf filter
			if ( columnName.startsWith( "BirtComp.anyOf" ) ) //$NON-NLS-1$
			{
				// Splits on every comma, so a first argument that itself holds a comma is cut
				// short; for "BirtComp.anyOf(row[\"A\"], 1, 2)" the first part is
				// "BirtComp.anyOf(row[\"A\"]".
				String[] strArray = columnName.split( "," ); //$NON-NLS-1$
				// The parenthesis is escaped because replaceFirst takes a regex; the result in the
				// example is "row[\"A\"]".
				strArray[0] = strArray[0].replaceFirst( "BirtComp.anyOf\\(", "" );  //$NON-NLS-1$//$NON-NLS-2$
				columnName = strArray[0];
			}
			else if ( columnName.startsWith( "!BirtComp.anyOf" ) ) //$NON-NLS-1$
			{
				// The negated form is checked apart from the plain one because
				// startsWith("BirtComp.anyOf") does not match when a leading "!" is present.
				String[] strArray = columnName.split( "," ); //$NON-NLS-1$
				strArray[0] = strArray[0].replaceFirst( "!BirtComp.anyOf\\(", "" );  //$NON-NLS-1$//$NON-NLS-2$
				columnName = strArray[0];
			}
			columnName = JSExpressionUtil.complexExpr2BindingName( columnName, isInSQL );
			// Turns each escaped quote (backslash plus quote) back into a plain quote, so the name
			// ends up as row["A"].
			columnName = columnName.replaceAll( "\\\\\"", "\"" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return columnName;
	}
	
	public String getElementTypeString( )
	{
		return "FILTER"; //$NON-NLS-1$		
	}
	
	/**
	 * Get expression for filter.
	 */
	public String getExpression( )
	{
		String result = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			result = handle.getExpr();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			result = handle.getExpr();
		}
		
		return result;
	}		
		
	/**
	 * Get original filter condition.
	 */
	public FilterConditionHandle getFilterConditionHandle()
	{
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle) filterHandle;
			return handle;
		}
		else
		{
			return null;
		}
	}
		
	/**
	 * Get operator for filter.
	 */
	public String getOperator( )
	{
		String result = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			result = handle.getOperator();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			result = handle.getOperator();
		}
		
		return result;
	}	
		
	/**
	 * Get original value1 for filter and slicer
	 * 
	 * value1 might appended with .toLowerCase() in case of Case Sensitive
	 * 
	 */	
	public String getOriginalValue1( )
	{
		String value = getValue1();
		// The leading dot is a regex wildcard, so any single character followed by "toLowerCase()"
		// is removed; for "'abc'.toLowerCase()" the result is "'abc'".
		return value == null ? value : value.replaceAll( ".toLowerCase\\(\\)", "" );
	}
	
	/**
	 * Get original value2 for filter and slicer
	 * 
	 * value2 might appended with .toLowerCase() in case of Case Sensitive
	 * 
	 */	
	public String getOriginalValue2( )
	{
		String value = getValue2();
		return value == null ? value : value.replaceAll( ".toLowerCase\\(\\)", "" );
	}	
	
	/**
	 * Get value1 for filter.
	 */
	public String getValue1( )
	{
		String result = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			result = handle.getValue1();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			result = handle.getValue1();
		}
		
		return result;
	}
	
	/**
	 * Get value1 expression list for filter.
	 */
	public List getValue1List( )
	{
		ExpressionListHandle handle = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle fHandle = (FilterConditionHandle)filterHandle;
			handle = fHandle.getValue1ExpressionList();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle fHandle = (FilterConditionElementHandle)filterHandle;
			handle = fHandle.getValue1ExpressionList();
		}
		
		if ( handle != null )
		{
			// Null comes back both when the handle has neither supported type and when it has no
			// value1 expression list.
			return handle.getListValue();
		}
		return null;
	}
	
	/**
	 * Get value2 for filter.
	 */
	public String getValue2( )
	{
		String result = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			result = handle.getValue2();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			result = handle.getValue2();
		}
		
		return result;
	}	
	
	/**
	 * Returns whether this filter is a data set filter.
	 */
	public boolean isDataSetFilter() 
	{
		String filterTaget = null;
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			filterTaget = handle.getFilterTarget();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			filterTaget = handle.getFilterTarget();
		}
		if ( filterTaget != null 
				&& filterTaget.equalsIgnoreCase( "DataSet" ) )
		{
			return true;
		}

		return false;
	}
	

	/**
	 * Returns whether this filter is a design-time filter, i.e. not a
	 * view-time filter.
	 * 
	 * @return true, if it is a design-time filter. Otherwise, false.
	 */
	public boolean isDesignTimeFilter() 
	{
		return !isViewTimeFilter( );
	}
	
	/**
	 * Returns whether the parameter target in Matched the real target 
	 */
	public boolean isMatched( String target )
	{		
		// Returns true when the expression equals the trimmed target, or when the target is null
		// and the expression exists; returns false when the expression is null.
		String eExpr = getExpression();
		boolean done = false;
	    if ( eExpr != null )
	    {
	    	String anyOfExpr = "BirtComp.anyOf"; //$NON-NLS-1$
	    	eExpr = eExpr.trim( );
	    	if ( target != null )
	    	{
	    		target = target.trim( );
	    	}
	    	if (  target != null && !target.equals( eExpr ) )
	    	{
	    		// Covers a target wrapped in a function call, for which getExprWithFunction is
	    		// given an empty second argument.
	    		if (eExpr.startsWith( JSExpressionUtil.getExprWithFunction(target, ""))) //$NON-NLS-1$
				{
    				done = true;
				}
    			else if (eExpr.startsWith( target ) && eExpr.endsWith( ".toLowerCase()" )) //$NON-NLS-1$
				{
					done = true;
				}
    			else if ( eExpr.startsWith( anyOfExpr ) )
    			{
    				String tmpExpr = eExpr.substring( anyOfExpr.length( ) ).trim( );
    				// charAt(0) throws StringIndexOutOfBoundsException when the expression is
    				// exactly "BirtComp.anyOf", because the remainder is empty.
    				if ( tmpExpr.charAt( 0 ) == '(' )
    				{
    					tmpExpr = tmpExpr.substring( 1 ).trim( );
							// Only the start of the first anyOf argument is compared, so the
							// target "row[\"A\"]" also matches "BirtComp.anyOf(row[\"AB\"], ...)".
							done = tmpExpr.startsWith( target );
					}
	    		}
	    	}
	    	else
	    	{
	    		done = true;
	    	}
	    }
    	return done;
	}
	
	/**
	 * Returns whether the parameter customValue in Matched the real cutomizedValue 
	 */
	public boolean isCustomValueMatched( String customValue)
	{		
		String eCustomValue = null;
		if ( filterHandle instanceof FilterConditionHandle )
		{
			// The two handle types keep the custom value in different places: a structure member
			// on one, and a user property named by FILTER_CUSTOM_VALUE_TAG on the other.
			eCustomValue = IVFilterCustomValue.get( (FilterConditionHandle)filterHandle );
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			eCustomValue = ((FilterConditionElementHandle)filterHandle).getStringProperty(FILTER_CUSTOM_VALUE_TAG);
		}
		// A null on either side counts as no match, so two null values do not match.
		if (customValue != null && eCustomValue != null)
		{
			return customValue.equals( eCustomValue );
		}
	    return false;
	}
	
	/**
	 * Returns whether this filter is a design-time selector filter, i.e. a
	 * design-time filter that is not a slicer.
	 * 
	 * @return true, if it is a design-time selector filter. Otherwise, false.
	 * 
	 */
	public boolean isSelectorFilter() 
	{
		if ( isDesignTimeFilter( ) && !isSlicer() )
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether this is a slicer.
	 * 
	 * @return true, if it is a slicer. Otherwise, false.
	 */
	public boolean isSlicer() 
	{
		if( filterHandle == null )
		{
			return false;
		}
		else if ( isViewTimeFilter( ) )
		{
			return false;
		}
		else
		{
			// A view-time filter is never a slicer, even when its type is "slicer".
			return filterHandle instanceof FilterConditionHandle && "slicer".equalsIgnoreCase(((FilterConditionHandle)filterHandle).getType()) //$NON-NLS-1$
					|| filterHandle instanceof FilterConditionElementHandle &&  "slicer".equalsIgnoreCase(((FilterConditionElementHandle)filterHandle).getType()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Returns whether this filter needs to update aggregation after it applies.
	 */	
	public boolean isUpdateAggregation() 
	{
		Boolean result = null;
		
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			result = handle.updateAggregation();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			result = handle.updateAggregation();
		}
		
		// Auto-unboxing throws NullPointerException when the handle is null or of another type,
		// because result stays null.
		return result;
	}		
	
	/**
	 * Returns whether this filter is a view-time "is-true" filter with a
	 * compound expression or an expression not starting with a row reference.
	 * 
	 * @return true, if it is a view-time advanced filter. Otherwise, false.
	 */
	public boolean isViewTimeAdvancedFilter() 
	{	
		// Only view-time filters can be advanced; getOperator and getExpression are assumed
		// non-null beyond this point.
		if( filterHandle == null )
		{
			return false;
		}
		else if ( isDesignTimeFilter( ) )
		{
			return false;
		}
		else
		{
			String eExpr = getExpression();
			String eOper = getOperator();
			if ( !eOper.equalsIgnoreCase( "is-true" ) ) //$NON-NLS-1$
			{
				return false;
			}
			else 
			{
				// Compound JavaScript expression
				String and = "&&";		//$NON-NLS-1$
				String or = "||";		//$NON-NLS-1$
				// Any "&&" or "||" counts, including one inside a string literal.
				if ( eExpr.indexOf( or ) > -1 ||
						eExpr.indexOf( and ) > -1 )
				{
					return true;
				}
				else 
				{
					// Expression not starting with a row reference
					if ( !getExpression( ).startsWith( "row[" ) )  //$NON-NLS-1$
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns whether this is view-time filter, i.e. a filter targeting
	 * the result set.
	 * 
	 * @return true, if it is a view-time filter. Otherwise, false.
	 */
	public boolean isViewTimeFilter() 
	{
		String filterTaget = null;
		if ( filterHandle instanceof FilterConditionHandle )
		{
			FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
			filterTaget = handle.getFilterTarget();
		}
		else if ( filterHandle instanceof FilterConditionElementHandle )
		{
			FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
			filterTaget = handle.getFilterTarget();
		}
		
		if ( filterTaget != null 
				&& filterTaget.equalsIgnoreCase( "ResultSet" ) )
		{
			return true;
		}

		return false;
	}
	
	/**
	 * Returns whether this filter is a view-time top-n/bottom-n filter.
	 * 
	 * @return true, if it is a view-time top/bottom filter. Otherwise, false.
	 */
	public boolean isViewTimeTopBottomFilter() 
	{		
		// An advanced filter is excluded first, so an is-true filter is never reported as
		// top/bottom.
		if( filterHandle == null )
		{
			return false;
		}
		else if ( isDesignTimeFilter( ) )
		{
			return false;
		}
		else if ( isViewTimeAdvancedFilter( ) )
		{
			return false;
		}
		else
		{
			// The return value is ignored and the call changes nothing.
			getExpression();
			String eOper = getOperator();
			if ( !eOper.equalsIgnoreCase( "top-n" )  //$NON-NLS-1$
					&& !eOper.equalsIgnoreCase( "top-percent" ) //$NON-NLS-1$
					&& !eOper.equalsIgnoreCase( "bottom-n" ) //$NON-NLS-1$
					&& !eOper.equalsIgnoreCase( "bottom-percent" )) //$NON-NLS-1$
			{
				return false;
			}
		}
		
		// Reached only for a view-time filter whose operator is one of the four top/bottom
		// operators.
		return true;
	}
	
	/**
	 * Apply filter condition.
	 * 
	 * @param condition	the filter condition to be set.
	 */
	public void setFilterConditionHandle( FilterCondition condition ) throws IVExecutionException
	{
		// A null condition leaves the handle unchanged, and so does a handle of neither supported
		// type.
		if( condition == null )
		{
			return;
		}
		try 
		{
			String operator = condition.getOperator( ); 
			if ( filterHandle instanceof FilterConditionHandle )
			{
				FilterConditionHandle handle = (FilterConditionHandle)filterHandle;
				handle.setExpr( condition.getExpr() );
				
				List list = condition.getValue1ExpressionList( );
				
				// For in and not-in the list is set even when it is null, and the single value1 is
				// never used.
				if ( "in".equalsIgnoreCase( operator ) 
						|| "not-in".equalsIgnoreCase( operator ) )
				{
					handle.setValue1( list );
				}
				else
				{
					if ( list != null )
					{
						handle.setValue1( list );
					}
					else
					{
						handle.setValue1( condition.getValue1());
					}
				}
				
				// value2 is stored as a constant expression, not JavaScript.
				handle.setExpressionProperty( "value2", new Expression( condition.getValue2( ), "constant" )); //$NON-NLS-1$ //$NON-NLS-2$
				handle.setFilterTarget( condition.getFilterTarget( ) );
				handle.setOperator( operator );
				Boolean booleanValue = condition.updateAggregation( );
				handle.setUpdateAggregation( booleanValue );
				IVFilterCustomValue.set( handle, IVFilterCustomValue.get( condition ) );
			}
			else if ( filterHandle instanceof FilterConditionElementHandle )
			{
				FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;
				List list = condition.getValue1ExpressionList( );
				
				handle.setExpr( condition.getExpr() );
				
				// Only "in" forces the list on this handle type; "not-in" falls through to the
				// list-or-value1 rule below.
				if ( "in".equalsIgnoreCase( operator ) ) //$NON-NLS-1$
				{
					handle.setValue1( list );
				}
				else
				{
					if ( list != null )
					{
						handle.setValue1( list );
					}
					else
					{
						handle.setValue1( condition.getValue1() );
					}					
				}
				
				handle.setExpressionProperty( "value2", new Expression( condition.getValue2( ), "constant" )); //$NON-NLS-1$ //$NON-NLS-2$
				handle.setFilterTarget( condition.getFilterTarget( ) );
				handle.setOperator( operator );
				Boolean booleanValue = condition.updateAggregation( );
				handle.setUpdateAggregation( booleanValue );
				// add the custom value property definition if it does not exist yet
				if ( handle.getUserPropertyDefnHandle( FILTER_CUSTOM_VALUE_TAG ) == null )
				{
					UserPropertyDefn defn = new UserPropertyDefn();
					defn.setName(FILTER_CUSTOM_VALUE_TAG);
					// property type 0 is the string type
					defn.setType(MetaDataDictionary.getInstance().getPropertyType(0));
					handle.addUserPropertyDefn(defn);
				}
				handle.setStringProperty(FILTER_CUSTOM_VALUE_TAG, IVFilterCustomValue.get( condition ));
			}
			
		} 
		catch ( SemanticException e ) 
		{
			throw new IVExecutionException( e );
		}
	}
	
	/**
	 * Set filter target.
	 * @see FilterConditionHandle
	 */
	public void setFilterTarget( String filterTarget ) throws IVExecutionException
	{
		try 
		{
			if ( filterHandle instanceof FilterConditionHandle )
			{
				FilterConditionHandle handle = (FilterConditionHandle)filterHandle;			
				handle.setFilterTarget( filterTarget );
			}
			else if ( filterHandle instanceof FilterConditionElementHandle )
			{
				FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;			
				handle.setFilterTarget( filterTarget );
			}
			
		} 
		catch ( SemanticException e ) 
		{
			throw new IVExecutionException( e );
		}
	}
	
    /**
     * Builds a filter condition from the filter condition element.
     * 
     * @return the filter condition, or null if the handle is not a filter condition element.
     */
    public FilterCondition getFilterCondition( )
    {
    	if ( filterHandle instanceof FilterConditionElementHandle )
    	{
    		FilterConditionElementHandle handle = (FilterConditionElementHandle)filterHandle;	
        	FilterCondition cond = new FilterCondition( );
    		cond.setExpressionProperty( "expr", new Expression(handle.getExpr( ),"javascript") ); //$NON-NLS-1$ //$NON-NLS-2$
    		String operator = handle.getOperator( );

    		List list = new ArrayList( );
    		// Throws NullPointerException if the element has no value1 expression list.
    		List oldList = handle.getValue1ExpressionList( ).getListValue( );
    		if ( oldList != null )
			{
				Iterator itor = oldList.iterator( );
				while( itor.hasNext( ) )
				{
					Expression expression = (Expression) itor.next( );
					// Only the expression text is kept, and each value is retyped as a constant.
					list.add( new Expression( expression.getExpression( ),
							"constant" ) );
				}
			}
    		
    		cond.setValue1( list );
    		// The custom value and update-aggregation flag are not copied into the returned
    		// condition.
    		cond.setValue2( new Expression( handle.getValue2( ),"constant" ) );
    		cond.setOperator( operator );
    		cond.setFilterTarget( handle.getFilterTarget( ) );
    		
    		return cond;    		
    	}  
    	return null;
    }
}
