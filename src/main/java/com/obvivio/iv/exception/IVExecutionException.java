package com.obvivio.iv.exception;

import java.util.Arrays;

/**
 * Error of the interactive viewer model: either a numbered viewer error with its arguments, or a
 * wrapped cause from BIRT, the report service or I/O.
 */
public class IVExecutionException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public IVExecutionException( int errorCode, Object[] args )
	{
		// The message names the code and lists the arguments, e.g. code 5 with {"a", "b"} gives
		// "IV error 5 [a, b]"; null args leave the list out.
		super( "IV error " + errorCode + ( args == null ? "" : " " + Arrays.asList( args ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
		this.errorCode = errorCode;
	}

	public IVExecutionException( Throwable cause )
	{
		super( cause );
		// -1 marks a wrapped cause that carries no viewer error code.
		this.errorCode = -1;
	}

	public int getErrorCode( )
	{
		return errorCode;
	}
}
