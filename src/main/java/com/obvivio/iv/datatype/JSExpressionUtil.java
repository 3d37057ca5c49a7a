package com.obvivio.iv.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between data field names and the JavaScript expressions that reference them:
 * row["NAME"] for bindings and data set columns, dimension["D"]["L"] and measure["M"] for cube
 * data (a cube field is named "D/L" for a level and "M" for a measure).
 */
public class JSExpressionUtil
{
	/**
	 * The name inside the brackets may use either quote and backslash escapes, with spaces allowed
	 * around it.
	 */
	private static final Pattern ROW_REF = Pattern.compile( "(?:row|dataSetRow)\\[\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')\\s*\\]" ); //$NON-NLS-1$
	/**
	 * Cube references accept only double-quoted names, one bracket per part.
	 */
	private static final Pattern CUBE_REF = Pattern.compile( "^(?:dimension|measure)((?:\\[\\s*\"(?:[^\"\\\\]|\\\\.)*\"\\s*\\])+)$" ); //$NON-NLS-1$
	private static final Pattern QUOTED = Pattern.compile( "\"((?:[^\"\\\\]|\\\\.)*)\"" ); //$NON-NLS-1$

	public static String dataField2Expression( String fieldName, boolean isCubeData )
	{
		if ( fieldName == null )
		{
			return null;
		}
		if ( !isCubeData )
		{
			return "row[\"" + escape( fieldName ) + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The first slash splits the dimension from the level: A/B/C gives dimension["A"]["B/C"].
		int slash = fieldName.indexOf( '/' );
		if ( slash < 0 )
		{
			return "measure[\"" + escape( fieldName ) + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return "dimension[\"" + escape( fieldName.substring( 0, slash ) ) + "\"][\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ escape( fieldName.substring( slash + 1 ) ) + "\"]"; //$NON-NLS-1$
	}

	/**
	 * The data field an expression references: row["A"] gives A, dimension["D"]["L"] gives D/L,
	 * measure["M"] gives M; any other expression comes back as it is.
	 */
	public static String expression2DataField( String expression )
	{
		if ( expression == null )
		{
			return null;
		}
		String expr = expression.trim( );
		Matcher row = ROW_REF.matcher( expr );
		if ( row.matches( ) )
		{
			return unquote( row.group( 1 ) );
		}
		Matcher cube = CUBE_REF.matcher( expr );
		if ( cube.matches( ) )
		{
			StringBuilder field = new StringBuilder( );
			Matcher part = QUOTED.matcher( cube.group( 1 ) );
			while ( part.find( ) )
			{
				// The parts are joined with /, so dimension["D"]["L"] gives D/L.
				field.append( field.length( ) > 0 ? "/" : "" ).append( unquote( part.group( ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return field.toString( );
		}
		// For anything else, the untrimmed original is returned.
		return expression;
	}

	/**
	 * The first column reference found in an expression that may wrap it in function calls, such
	 * as BirtStr.toUpper(row["A"]) or row["A"].toLowerCase(): the reference itself (row["A"]), or
	 * only the column name (A) when the name is wanted for SQL. Without a reference the expression
	 * comes back as it is.
	 */
	public static String complexExpr2BindingName( String expression, boolean isInSQL )
	{
		if ( expression == null )
		{
			return null;
		}
		Matcher row = ROW_REF.matcher( expression );
		// find rather than matches, because the reference may sit anywhere inside calls. Only the
		// first reference is used.
		if ( !row.find( ) )
		{
			return expression;
		}
		return isInSQL ? unquote( row.group( 1 ) ) : row.group( );
	}

	/**
	 * The expression wrapped in a call of the given function: function(expression).
	 */
	public static String getExprWithFunction( String expression, String function )
	{
		// A null function gives bare parentheses: (expression).
		return ( function == null ? "" : function ) + "(" + expression + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The expression of a data set column in a query on the data set: dataSetRow["NAME"]. */
	public static String dataField2Expression( String fieldName )
	{
		return fieldName == null ? null : "dataSetRow[\"" + escape( fieldName ) + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The expression of a binding: row["NAME"]. */
	public static String bindingName2Expression( String bindingName )
	{
		return bindingName2Expression( bindingName, false );
	}

	/** The expression of a binding: data["NAME"] in a cube query, row["NAME"] otherwise. */
	public static String bindingName2Expression( String bindingName, boolean isCubeData )
	{
		return bindingName == null ? null : ( isCubeData ? "data" : "row" ) + "[\"" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ escape( bindingName ) + "\"]"; //$NON-NLS-1$
	}

	/** The expression of the level of a cube field D/L: dimension["D"]["L"]. */
	public static String getLevelExpression( String fieldName )
	{
		// A field without a slash is a measure and has no level expression, so null is returned.
		return fieldName == null || fieldName.indexOf( '/' ) < 0 ? null : dataField2Expression( fieldName, true );
	}

	/** The name of a field in extracted data: the last separator "/" of D/L becomes ".". */
	public static String repaceLastSeparator( String fieldName )
	{
		int slash = fieldName == null ? -1 : fieldName.lastIndexOf( '/' );
		// The last slash is replaced: A/B/C gives A/B.C.
		return slash < 0 ? fieldName : fieldName.substring( 0, slash ) + "." + fieldName.substring( slash + 1 ); //$NON-NLS-1$
	}

	/**
	 * The expression a filter on the column compares: the level's for cube data, else the binding
	 * columnData when it is given; null to filter on the data set column by its name.
	 */
	public static String getCaseSensitiveColumnExpression( String columnName, boolean cubeBased,
			String columnData )
	{
		// For data not from a cube, a null columnData gives null.
		return cubeBased ? getLevelExpression( columnName ) : bindingName2Expression( columnData );
	}

	static String unquote( String literal )
	{
		// Drops the first and last character (the quotes) and keeps the character after each
		// backslash: "a\"b" gives a"b.
		String body = literal.substring( 1, literal.length( ) - 1 );
		return body.replaceAll( "\\\\(.)", "$1" ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static String escape( String text )
	{
		// Backslashes are doubled first and quotes escaped after, so the backslash added before a
		// quote is not doubled again: a"b gives a\"b.
		return text.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
