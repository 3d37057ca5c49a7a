package com.obvivio.infoapp.context;

/**
 * Holds the context of the info-app request the current thread serves.
 */
public class InfoAppThreadLocal
{
	private static final ThreadLocal<IContext> context = new ThreadLocal<IContext>( );

	public static void setContext( IContext value )
	{
		context.set( value );
	}

	public static void unSetContext( )
	{
		// remove drops the entry, so a pooled thread keeps no stale context.
		context.remove( );
	}
}
