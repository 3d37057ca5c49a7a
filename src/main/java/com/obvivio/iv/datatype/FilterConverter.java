package com.obvivio.iv.datatype;

import com.obvivio.schemas.Filter;
import com.obvivio.schemas.FilterClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;

import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.elements.structures.FilterCondition;

/**
 * Converts a viewer filter (one clause: operator and its operands, given as a JSON array of
 * locale-neutral values) into a BIRT filter condition on an expression. Values become constant
 * expressions, which BIRT converts to the column's type; a null value becomes the null literal.
 */
public class FilterConverter
{
	public static FilterCondition toFilterCondition( Filter filter, String expression, String dataType,
			Locale locale, boolean isCubeData )
	{
		FilterClause clause = filter.getExpression( ) == null ? null : filter.getExpression( ).getClause( );
		// No clause or no operator means no filter: null is returned rather than an empty
		// condition.
		if ( clause == null || clause.getFilterOp( ) == null )
		{
			return null;
		}
		List<Expression> values = new ArrayList<Expression>( );
		// A clause without operands still gives a condition, with no values.
		for ( String operand : clause.getOperand( ) == null ? new String[0] : clause.getOperand( ) )
		{
			// An operand starting with [ is a JSON array and adds each element as a value. Any
			// other operand is one value as written. ["a",null] gives the constant a and the null
			// literal.
			for ( Object value : operand.trim( ).startsWith( "[" ) ? JSONArray.fromObject( operand ) //$NON-NLS-1$
					: java.util.Collections.singletonList( operand ) )
			{
				// A JSON null arrives as JSONNull rather than a Java null, so both are checked.
				values.add( value == null || value instanceof net.sf.json.JSONNull
						? new Expression( "null", "javascript" ) //$NON-NLS-1$ //$NON-NLS-2$
						: new Expression( value.toString( ), "constant" ) ); //$NON-NLS-1$
			}
		}
		FilterCondition condition = StructureFactory.createFilterCond( );
		condition.setExpressionProperty( FilterCondition.EXPR_MEMBER, new Expression( expression, "javascript" ) ); //$NON-NLS-1$
		String operator = clause.getFilterOp( );
		condition.setOperator( operator );
		// in and not-in take the whole list as value1. Other operators take the first value as
		// value1 and the second as value2, and drop any further values.
		if ( "in".equals( operator ) || "not-in".equals( operator ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			condition.setValue1( values );
		}
		else
		{
			if ( values.size( ) > 0 )
				condition.setValue1( values.subList( 0, 1 ) );
			if ( values.size( ) > 1 )
				condition.setValue2( values.get( 1 ) );
		}
		return condition;
	}
}
