package com.obvivio.mashboard.context;

/**
 * The dashboard context of the request the current thread serves.
 */
public class DashboardThreadLocal
{
	/**
	 * One context per thread. A pooled thread keeps the last context set on it until unSetContext
	 * runs, so each request must set its own before any dashboard job reads it.
	 */
	private static final ThreadLocal<IDashboardContext> CONTEXT = new ThreadLocal<IDashboardContext>( );

	public static void setContext( IDashboardContext context )
	{
		CONTEXT.set( context );
	}

	public static IDashboardContext getContext( )
	{
		return CONTEXT.get( );
	}

	public static void unSetContext( )
	{
		CONTEXT.remove( );
	}
}
