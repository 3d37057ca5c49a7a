package com.obvivio.da.exception;

import com.obvivio.da.resource.DAResources;
import com.obvivio.iv.exception.IVExecutionException;

/**
 * Error of the data analyzer: a numbered error whose text is "error.<number>" of the analyzer's
 * messages, formatted with its arguments, or a wrapped cause.
 */
public class DAExecutionException extends IVExecutionException
{
	private static final long serialVersionUID = 1L;

	private final Object[] args;

	public DAExecutionException( int errorCode, Object[] args )
	{
		super( errorCode, args );
		// The arguments are kept for formatting the message. The cause constructor keeps none.
		this.args = args;
	}

	public DAExecutionException( Throwable cause )
	{
		super( cause );
		this.args = null;
	}

	public String getMessage( )
	{
		// A negative code gives the parent's message. Otherwise, for example, code 5 reads key
		// "error.5" and formats it with the arguments.
		return getErrorCode( ) < 0 ? super.getMessage( ) : DAResources.getFormattedString(
				"com.obvivio.da.resource.Messages", "error." + getErrorCode( ), args ); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
