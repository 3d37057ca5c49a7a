package com.obvivio.erni.exception;

import java.text.MessageFormat;

/**
 * Error of the designer's back end: a message (formatted with its arguments, if any) or a
 * wrapped cause from the design model or I/O.
 */
public class ExecutionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExecutionException( String message, Object[] args )
	{
		// With null args the message is kept as given, so text that is already formatted is not
		// run through MessageFormat a second time.
		super( args == null ? message : MessageFormat.format( message, args ) );
	}

	public ExecutionException( Throwable cause )
	{
		// The cause must not be null.
		super( cause.getLocalizedMessage( ), cause );
	}
}
