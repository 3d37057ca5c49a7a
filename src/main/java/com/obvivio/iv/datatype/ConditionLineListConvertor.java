package com.obvivio.iv.datatype;

import com.obvivio.iv.model.IIVFilter;
import com.obvivio.schemas.ConditionLine;
import com.obvivio.schemas.ConditionLineList;
import com.obvivio.schemas.DataField;
import com.obvivio.schemas.FilterOperand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits an advanced (compound JavaScript) filter expression into condition lines, e.g.
 * row["A"] > 5 && !(row["B"] == "x" || BirtComp.anyOf(row["C"], 1, 2)) gives three lines:
 * A gt 5; AND NOT ( B eq "x"; OR C in [1, 2] ). Each line's row is the binding name, found by the
 * bindings' expressions or by the name in the row reference; its operands are the values compared
 * with it (literals as written, or data fields).
 */
public class ConditionLineListConvertor
{
	/**
	 * Tokens are quoted strings (either quote, backslash escapes, optional .toLowerCase()), row or
	 * dataSetRow references, operators, signed numbers with an optional fraction, and dotted names
	 * such as BirtComp.anyOf. Longer operators come before their prefixes, so === is not split
	 * into == and a stray =.
	 */
	private static final Pattern TOKEN = Pattern.compile( "\\s*((?:\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*')(?:\\.toLowerCase\\(\\))?" //$NON-NLS-1$
			+ "|(?:row|dataSetRow)\\[[^\\]]*\\](?:\\.toLowerCase\\(\\))?|&&|\\|\\||===|!==|==|!=|<=|>=|<|>|!|\\(|\\)|,|[-+]?\\d+(?:\\.\\d+)?" //$NON-NLS-1$
			+ "|[A-Za-z_$][\\w$]*(?:\\.[A-Za-z_$][\\w$]*)*)" ); //$NON-NLS-1$

	private final List<String> tokens = new ArrayList<String>( );
	private final Map<String, TableBoundDataColumn> bindings;
	private final boolean lowerCase;
	private final List<ConditionLine> lines = new ArrayList<ConditionLine>( );
	private int pos;

	private ConditionLineListConvertor( String expression, Map<String, TableBoundDataColumn> bindings,
			boolean lowerCase )
	{
		this.bindings = bindings;
		this.lowerCase = lowerCase;
		Matcher m = TOKEN.matcher( expression );
		int end = 0;
		// Tokens must follow one another with only whitespace between. The first gap stops the
		// scan, and the check below rejects the rest.
		while ( m.find( ) && m.start( ) == end )
		{
			tokens.add( m.group( 1 ) );
			end = m.end( );
		}
		// Any text the pattern could not consume means an unsupported construct, so the whole
		// expression is refused instead of partly converted.
		if ( expression.substring( end ).trim( ).length( ) > 0 )
		{
			throw new IllegalArgumentException( "Unsupported filter expression: " + expression ); //$NON-NLS-1$
		}
	}

	public static ConditionLineList from( IIVFilter filter, Map<String, TableBoundDataColumn> bindings,
			Locale locale, boolean lowerCase )
	{
		ConditionLineListConvertor convertor = new ConditionLineListConvertor( filter.getExpression( ),
				bindings, lowerCase );
		// Top level: the first line gets no logic operator and no NOT.
		convertor.parseOr( null, false );
		ConditionLineList list = new ConditionLineList( );
		list.setConditionLine( convertor.lines.toArray( new ConditionLine[convertor.lines.size( )] ) );
		return list;
	}

	private String peek( )
	{
		return pos < tokens.size( ) ? tokens.get( pos ) : null;
	}

	private String next( )
	{
		if ( pos >= tokens.size( ) )
		{
			throw new IllegalArgumentException( "Unexpected end of filter expression" ); //$NON-NLS-1$
		}
		return tokens.get( pos++ );
	}

	private void expect( String token )
	{
		if ( !token.equals( next( ) ) )
		{
			throw new IllegalArgumentException( "Expected " + token + " in filter expression" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Parses "term (op term)*"; the first line gets the logic operator and NOT flag passed in. */
	private void parseOr( String logicOp, boolean not )
	{
		parseTerm( logicOp, not );
		// && and || are read left to right at one level, with no precedence between them. a && b
		// || c gives the lines a, AND b, OR c.
		while ( "&&".equals( peek( ) ) || "||".equals( peek( ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			parseTerm( "&&".equals( next( ) ) ? "AND" : "OR", false ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void parseTerm( String logicOp, boolean not )
	{
		// Only a ! directly before ( negates a group. A ! before a column or a BirtComp call is
		// handled in parseCondition.
		if ( "!".equals( peek( ) ) && "(".equals( tokens.get( pos + 1 ) ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			pos++;
			not = !not;
		}
		if ( "(".equals( peek( ) ) ) //$NON-NLS-1$
		{
			pos++;
			// The group's own operator goes onto its first line. That line also takes the left
			// bracket and the NOT, and the group's last line takes the right bracket.
			int first = lines.size( );
			parseOr( logicOp, false );
			expect( ")" ); //$NON-NLS-1$
			lines.get( first ).setHasLeftBracket( true );
			if ( not )
			{
				lines.get( first ).setHasNot( true );
			}
			lines.get( lines.size( ) - 1 ).setHasRightBracket( true );
			return;
		}
		ConditionLine line = parseCondition( );
		line.setLogicOp( logicOp );
		line.setHasNot( not );
		lines.add( line );
	}

	private ConditionLine parseCondition( )
	{
		ConditionLine line = new ConditionLine( );
		String token = next( );
		boolean negated = false;
		if ( "!".equals( token ) ) //$NON-NLS-1$
		{
			negated = true;
			token = next( );
		}
		// The first argument must be the column. The rest are the compared values, gathered until
		// the closing parenthesis.
		if ( token.startsWith( "BirtComp." ) ) //$NON-NLS-1$
		{
			String function = token.substring( "BirtComp.".length( ) ); //$NON-NLS-1$
			expect( "(" ); //$NON-NLS-1$
			line.setRow( rowName( next( ) ) );
			List<String> args = new ArrayList<String>( );
			while ( ",".equals( peek( ) ) ) //$NON-NLS-1$
			{
				pos++;
				args.add( literal( next( ) ) );
			}
			expect( ")" ); //$NON-NLS-1$
			if ( "anyOf".equals( function ) ) //$NON-NLS-1$
			{
				// anyOf puts all its values into one operand as a list, while the other functions
				// get one operand per value.
				line.setOperator( negated ? "not-in" : "in" ); //$NON-NLS-1$ //$NON-NLS-2$
				FilterOperand operand = new FilterOperand( );
				operand.setAnyOfLiteral( args.toArray( new String[args.size( )] ) );
				line.setFilterOperand( new FilterOperand[]{operand} );
				return line;
			}
			line.setOperator( functionOperator( function, negated ) );
			setValues( line, args );
			return line;
		}
		// A negated column without a comparison, !row["A"], tests for false.
		if ( negated )
		{
			line.setRow( rowName( token ) );
			line.setOperator( "is-false" ); //$NON-NLS-1$
			line.setFilterOperand( new FilterOperand[0] );
			return line;
		}
		line.setRow( rowName( token ) );
		String op = peek( );
		String operator = op == null ? null : COMPARISONS.get( op );
		// A column with no comparison after it is a boolean test for true.
		if ( operator == null )
		{
			line.setOperator( "is-true" ); //$NON-NLS-1$
			line.setFilterOperand( new FilterOperand[0] );
			return line;
		}
		pos++;
		String value = next( );
		List<String> args = new ArrayList<String>( );
		// A comparison with null becomes a null test. == and === give is-null, and every other
		// comparison gives is-not-null.
		if ( "null".equals( value ) ) //$NON-NLS-1$
		{
			line.setOperator( "eq".equals( operator ) ? "is-null" : "is-not-null" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			line.setOperator( operator );
			// A column on the right side stays a reference, so setValues turns it into a data
			// field.
			args.add( isRowReference( value ) ? value : literal( value ) );
		}
		setValues( line, args );
		return line;
	}

	/**
	 * Strict and loose equality map to the same operator, as do strict and loose inequality.
	 */
	private static final Map<String, String> COMPARISONS = new java.util.HashMap<String, String>( );
	static
	{
		String[] pairs = {"==", "eq", "===", "eq", "!=", "ne", "!==", "ne", "<", "lt", "<=", "le", ">", "gt", ">=", "ge"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$
		for ( int i = 0; i < pairs.length; i += 2 )
		{
			COMPARISONS.put( pairs[i], pairs[i + 1] );
		}
	}

	private static String functionOperator( String function, boolean negated )
	{
		if ( "between".equals( function ) ) //$NON-NLS-1$
			return negated ? "not-between" : "between"; //$NON-NLS-1$ //$NON-NLS-2$
		// notBetween is already negated, and a ! before it is ignored: !BirtComp.notBetween also
		// gives not-between.
		if ( "notBetween".equals( function ) ) //$NON-NLS-1$
			return "not-between"; //$NON-NLS-1$
		if ( "like".equals( function ) ) //$NON-NLS-1$
			return negated ? "not-like" : "like"; //$NON-NLS-1$ //$NON-NLS-2$
		if ( "match".equals( function ) ) //$NON-NLS-1$
			return negated ? "not-match" : "match"; //$NON-NLS-1$ //$NON-NLS-2$
		throw new IllegalArgumentException( "Unsupported filter function: BirtComp." + function ); //$NON-NLS-1$
	}

	private void setValues( ConditionLine line, List<String> args )
	{
		FilterOperand[] operands = new FilterOperand[args.size( )];
		for ( int i = 0; i < operands.length; i++ )
		{
			operands[i] = new FilterOperand( );
			String arg = args.get( i );
			if ( isRowReference( arg ) )
			{
				DataField field = new DataField( );
				field.setName( rowName( arg ) );
				operands[i].setDataField( field );
				// For a data field, the value shown is the binding name, not the row reference.
				arg = field.getName( );
			}
			else
			{
				operands[i].setLiteral( arg );
			}
			// Only the first two values fill value1 and value2. All of them are kept in the
			// operands.
			if ( i == 0 )
				line.setValue1( arg );
			else if ( i == 1 )
				line.setValue2( arg );
		}
		line.setFilterOperand( operands );
	}

	private static boolean isRowReference( String token )
	{
		return token.startsWith( "row[" ) || token.startsWith( "dataSetRow[" ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The binding name for a column reference: the binding with this expression, or the name in it. */
	private String rowName( String reference )
	{
		if ( !isRowReference( reference ) )
		{
			throw new IllegalArgumentException( "Expected a column reference in filter expression: " + reference ); //$NON-NLS-1$
		}
		// .toLowerCase() is stripped so that a lower-cased reference still matches its binding's
		// expression. Lowering is expressed on the literal side.
		String ref = reference.replace( ".toLowerCase()", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		// A binding whose expression equals the reference is used before the name inside it, so
		// row["X"] bound under another name gives that binding's name.
		for ( TableBoundDataColumn column : bindings.values( ) )
		{
			if ( ref.equals( column.getExpression( ) ) )
			{
				return column.getName( );
			}
		}
		return JSExpressionUtil.expression2DataField( ref );
	}

	/** A literal as written; a lower-cased string literal becomes LOWER("x") when asked for. */
	private String literal( String token )
	{
		String value = token.replace( ".toLowerCase()", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		if ( value.startsWith( "'" ) ) //$NON-NLS-1$
		{
			// Single-quoted literals are rewritten in double quotes, so every string literal has
			// one form: 'a"b' gives "a\"b".
			value = "\"" + JSExpressionUtil.escape( JSExpressionUtil.unquote( value ) ) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Only string literals are wrapped. Numbers and names pass through unchanged.
		if ( lowerCase && value.startsWith( "\"" ) ) //$NON-NLS-1$
		{
			return "LOWER(" + value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}
}
