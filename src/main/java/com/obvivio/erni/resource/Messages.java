package com.obvivio.erni.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The designer back end's messages (bundle com.obvivio.erni.resource.Messages).
 */
public class Messages
{
	private static final String BUNDLE = "com.obvivio.erni.resource.Messages"; //$NON-NLS-1$

	/** The message in the default locale, formatted with the arguments. */
	public static String getString( String key, Object[] args )
	{
		// The arguments are substituted by MessageFormat, so quotes and braces in the bundle text
		// follow its rules.
		return MessageFormat.format( getString( key, Locale.getDefault( ) ), args );
	}

	public static String getString( String key, Locale locale )
	{
		// A null locale falls back to the JVM default.
		return ResourceBundle.getBundle( BUNDLE, locale == null ? Locale.getDefault( ) : locale ).getString( key );
	}
}
