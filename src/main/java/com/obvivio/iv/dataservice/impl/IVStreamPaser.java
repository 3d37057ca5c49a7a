package com.obvivio.iv.dataservice.impl;

/**
 * Text handling of the viewer's data streams.
 */
public class IVStreamPaser
{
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
