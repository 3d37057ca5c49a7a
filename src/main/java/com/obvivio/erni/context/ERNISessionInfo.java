package com.obvivio.erni.context;

import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * The designer's state for the request the current thread serves: the user's locale and the
 * design the user edits, which is kept in the HTTP session between requests.
 */
public class ERNISessionInfo
{
	private static final String DESIGN = "erni.design"; //$NON-NLS-1$

	/**
	 * Values are per thread. Call set at the start of a request and set with null at its end, or a
	 * pooled thread keeps the previous request's session.
	 */
	private static final ThreadLocal<HttpSession> session = new ThreadLocal<HttpSession>( );

	private static final ThreadLocal<Locale> locale = new ThreadLocal<Locale>( );

	/** Binds the thread to a request's session and locale; null unbinds it. */
	public static void set( HttpSession httpSession, Locale userLocale )
	{
		session.set( httpSession );
		locale.set( userLocale );
	}

	public static Locale getLocale( )
	{
		// When no locale is bound to the thread, the runtime's default is used.
		return locale.get( ) == null ? Locale.getDefault( ) : locale.get( );
	}

	public static ReportDesignHandle getReportDesignHandle( )
	{
		return session.get( ) == null ? null : (ReportDesignHandle) session.get( ).getAttribute( DESIGN );
	}

	public static void setReportDesignHandle( ReportDesignHandle design )
	{
		// Needs a bound session; without one this throws NullPointerException.
		session.get( ).setAttribute( DESIGN, design );
	}
}
