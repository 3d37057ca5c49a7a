package com.obvivio.iv.dataservice.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text handling of the viewer's data streams: reads comma separated text (values may be in double
 * quotes, with doubled quotes inside, and may then span lines) line by line.
 */
public class IVStreamPaser
{
	private final BufferedReader reader;

	public IVStreamPaser( BufferedReader reader )
	{
		this.reader = reader;
	}

	/** The values of every line; an empty line gives no values. */
	public List<String[]> readAll( ) throws IOException
	{
		List<String[]> lines = new ArrayList<String[]>( );
		List<String> values = new ArrayList<String>( );
		StringBuilder value = new StringBuilder( );
		boolean quoted = false, any = false;
		for ( int c = reader.read( ); c >= 0; c = reader.read( ) )
		{
			if ( quoted )
			{
				if ( c != '"' )
				{
					value.append( (char) c );
					continue;
				}
				// Peeks one character. A second quote is an escaped quote inside the value.
				// Anything else ends the quoted part and is reset, so it is read again as a
				// separator or text.
				reader.mark( 1 );
				if ( reader.read( ) == '"' )
				{
					value.append( '"' );
					continue;
				}
				reader.reset( );
				quoted = false;
			}
			else if ( c == '"' )
			{
				// Marks the line as holding a value, so a line that is only "" still yields one
				// empty value.
				quoted = any = true;
			}
			else if ( c == ',' )
			{
				values.add( value.toString( ) );
				value.setLength( 0 );
				// Setting any after a comma keeps a trailing empty value: a,b, gives three values.
				any = true;
			}
			else if ( c == '\n' )
			{
				// A line with no text, commas or quotes is skipped rather than giving one empty
				// value.
				if ( any || value.length( ) > 0 )
				{
					values.add( value.toString( ) );
					lines.add( values.toArray( new String[values.size( )] ) );
				}
				values.clear( );
				value.setLength( 0 );
				any = false;
			}
			else if ( c != '\r' )
			{
				value.append( (char) c );
			}
		}
		// The last line may lack a closing newline.
		if ( any || value.length( ) > 0 )
		{
			values.add( value.toString( ) );
			lines.add( values.toArray( new String[values.size( )] ) );
		}
		return lines;
	}

	/** The text with the XML markup characters escaped; null stays null. */
	public static String xmlEncode( String text )
	{
		if ( text == null )
		{
			return null;
		}
		StringBuilder encoded = new StringBuilder( text.length( ) );
		for ( char c : text.toCharArray( ) )
		{
			switch ( c )
			{
				case '&' : encoded.append( "&amp;" ); break; //$NON-NLS-1$
				case '<' : encoded.append( "&lt;" ); break; //$NON-NLS-1$
				case '>' : encoded.append( "&gt;" ); break; //$NON-NLS-1$
				case '"' : encoded.append( "&quot;" ); break; //$NON-NLS-1$
				case '\'' : encoded.append( "&#39;" ); break; //$NON-NLS-1$
				default : encoded.append( c );
			}
		}
		return encoded.toString( );
	}
}
