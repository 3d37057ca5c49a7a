package com.obvivio.data.oda.birt360plus.util;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * The token that names a portal user to the BIRT 360 Plus server: volume, user name and user
 * agent, one per line, URL-safe Base64.
 */
public class Birt360PlusTokenEncoder
{
	public static String create( String volume, String user, String userAgent )
	{
		// Null parts become empty lines, so the token always has three lines. All nulls give two
		// newlines.
		String token = ( volume == null ? "" : volume ) + "\n" + ( user == null ? "" : user ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "\n" + ( userAgent == null ? "" : userAgent ); //$NON-NLS-1$ //$NON-NLS-2$
		// Encodes the UTF-8 bytes with the URL-safe alphabet, using '-' and '_' in place of '+'
		// and '/', so the token can go into a URL.
		return Base64.getUrlEncoder( ).encodeToString( token.getBytes( Charset.forName( "UTF-8" ) ) ); //$NON-NLS-1$
	}
}
