package com.obvivio.iv.FilterExpressionParser;

import com.obvivio.iv.utility.IVDataTypeUtil;
import com.obvivio.iv.utility.ValueValidator;
import com.obvivio.schemas.ConditionLine;
import com.obvivio.schemas.FilterOperand;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns the literals of a filter condition line into what a user of the given locale reads:
 * string literals lose their quotes, dates and numbers are formatted for the locale.
 */
public class FilterExpressionParser
{
	private static final Logger logger = Logger.getLogger( FilterExpressionParser.class.getName( ) );

	private final Locale locale;

	public FilterExpressionParser( Locale locale )
	{
		this.locale = locale;
	}

	/**
	 * A copy of the line whose values and operand literals are localized for the column's data
	 * type. Lower-case wrappers (LOWER("x")) and data field operands are kept as they are.
	 */
	public ConditionLine convertToLocalizedForm( ConditionLine line, String dataType )
	{
		// The result is a new line, so the caller's line is never changed.
		ConditionLine localized = new ConditionLine( );
		localized.setLogicOp( line.getLogicOp( ) );
		localized.setHasLeftBracket( line.isHasLeftBracket( ) );
		localized.setHasRightBracket( line.isHasRightBracket( ) );
		localized.setHasNot( line.isHasNot( ) );
		localized.setOperator( line.getOperator( ) );
		localized.setRow( line.getRow( ) );
		localized.setValue1( localize( line.getValue1( ), dataType ) );
		localized.setValue2( localize( line.getValue2( ), dataType ) );
		FilterOperand[] operands = line.getFilterOperand( );
		if ( operands != null )
		{
			FilterOperand[] copies = new FilterOperand[operands.length];
			for ( int i = 0; i < operands.length; i++ )
			{
				copies[i] = new FilterOperand( );
				copies[i].setDataField( operands[i].getDataField( ) );
				copies[i].setLiteral( operands[i].getLiteral( ) == null ? null : localize( operands[i].getLiteral( ), dataType ) );
				String[] anyOf = operands[i].getAnyOfLiteral( );
				if ( anyOf != null )
				{
					String[] values = new String[anyOf.length];
					for ( int j = 0; j < anyOf.length; j++ )
					{
						// The literal "null" in an any-of list stands for the null value, so it
						// becomes a real null and is not localized.
						values[j] = "null".equals( anyOf[j] ) ? null : localize( anyOf[j], dataType ); //$NON-NLS-1$
					}
					copies[i].setAnyOfLiteral( values );
				}
			}
			localized.setFilterOperand( copies );
		}
		return localized;
	}

	private String localize( String literal, String dataType )
	{
		// A null literal and a LOWER( wrapper come back exactly as given, with no unquoting.
		if ( literal == null || literal.startsWith( "LOWER(" ) ) //$NON-NLS-1$
		{
			return literal;
		}
		String value = literal;
		// The length check keeps a single quote character from counting as both its opening and
		// its closing quote.
		if ( value.length( ) >= 2 && ( value.startsWith( "\"" ) && value.endsWith( "\"" ) //$NON-NLS-1$ //$NON-NLS-2$
				|| value.startsWith( "'" ) && value.endsWith( "'" ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// This drops the outer quotes, then each backslash escape keeps only the escaped
			// character: 'It\'s' becomes It's.
			value = value.substring( 1, value.length( ) - 1 ).replaceAll( "\\\\(.)", "$1" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ( IVDataTypeUtil.isDateType( dataType ) || IVDataTypeUtil.isNumberType( dataType ) )
		{
			try
			{
				return ValueValidator.literal2DisplayValue( value, dataType, locale );
			}
			catch ( Exception e )
			{
				// A value that does not parse for the type is logged at FINE only. It is still
				// returned unquoted rather than as first written.
				logger.log( Level.FINE, "Literal kept as written: " + literal, e ); //$NON-NLS-1$
			}
		}
		return value;
	}
}
