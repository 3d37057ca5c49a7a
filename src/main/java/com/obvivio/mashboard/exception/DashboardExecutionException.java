package com.obvivio.mashboard.exception;

import java.util.Arrays;
import java.util.Locale;

/**
 * Error of a dashboard job: a numbered dashboard error with its arguments, or a wrapped cause
 * under a number.
 */
public class DashboardExecutionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DashboardExecutionException( int errorCode, Locale locale, Object[] args )
	{
		// The locale does not enter the message. For example, code 24014 with args {"a.dashboard"}
		// reads "Dashboard error 24014 [a.dashboard]", and null args leave only the code.
		super( "Dashboard error " + errorCode + ( args == null ? "" : " " + Arrays.asList( args ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DashboardExecutionException( Exception cause, int errorCode, Locale locale )
	{
		// cause must not be null. Its localized message follows the code after a colon.
		super( "Dashboard error " + errorCode + ": " + cause.getLocalizedMessage( ), cause ); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
