package com.obvivio.iv.resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of the viewer bundles (com.obvivio.iv.resource.*). The bundles a request's thread has
 * loaded are kept until unset() at the end of the request.
 */
public class IVResources
{
	/**
	 * Each thread has its own map, so the plain HashMap needs no locking. Without unset() the map
	 * stays with the thread for as long as the thread lives.
	 */
	private static final ThreadLocal<Map<String, ResourceBundle>> bundles = new ThreadLocal<Map<String, ResourceBundle>>( );

	public static String getString( String bundleName, String key )
	{
		return getString( bundleName, key, Locale.getDefault( ) );
	}

	/**
	 * The key's string, or the key itself when the bundle lacks it.
	 */
	public static String getString( String bundleName, String key, Locale locale )
	{
		Map<String, ResourceBundle> loaded = bundles.get( );
		if ( loaded == null )
		{
			loaded = new HashMap<String, ResourceBundle>( );
			bundles.set( loaded );
		}
		// The cache key is the bundle name plus the locale, for example
		// "com.obvivio.iv.resource.id.Control_en_US".
		String id = bundleName + "_" + locale; //$NON-NLS-1$
		try
		{
			ResourceBundle bundle = loaded.get( id );
			if ( bundle == null )
			{
				bundle = ResourceBundle.getBundle( bundleName, locale );
				loaded.put( id, bundle );
			}
			return bundle.getString( key );
		}
		catch ( MissingResourceException e )
		{
			// A missing key and a missing bundle both give back the key. A missing bundle is not
			// cached, so it is looked up again on each call.
			return key;
		}
	}

	public static void unset( )
	{
		bundles.remove( );
	}
}
