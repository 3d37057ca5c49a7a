package com.obvivio.infoapp;

/**
 * A failure of an info-app request; the servlet answers it as a JSON error.
 */
public class InfoAppException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InfoAppException( String message, Throwable cause )
	{
		// The cause is null when the failure has no underlying exception.
		super( message, cause );
	}
}
