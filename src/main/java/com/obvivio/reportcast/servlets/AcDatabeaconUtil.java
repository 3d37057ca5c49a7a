package com.obvivio.reportcast.servlets;

/**
 * Conversions between the cube viewer's (DataBeacon) encoding of names and plain strings.
 */
class AcDatabeaconUtil {

	/**
	 * Turns each "\\uXXXX" escape of the string (four hexadecimal digits) into its character;
	 * everything else is kept as it is.
	 */
	static String decodeDoubleByteString( String encoded ) {
		StringBuffer decoded = new StringBuffer( );
		int i = 0;
		while ( i < encoded.length( ) ) {
			if ( encoded.regionMatches( true, i, "\\u", 0, 2 ) && i + 6 <= encoded.length( ) ) {
				decoded.append( (char) Integer.parseInt( encoded.substring( i + 2, i + 6 ), 16 ) );
				i += 6;
			}
			else {
				decoded.append( encoded.charAt( i++ ) );
			}
		}
		return decoded.toString( );
	}
}
