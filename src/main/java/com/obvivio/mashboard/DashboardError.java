package com.obvivio.mashboard;

import com.obvivio.mashboard.exception.DashboardExecutionException;

/**
 * A tab of a dashboard that could not be resolved: the error, and the external tab it names.
 */
public class DashboardError
{
	/**
	 * The error must not be null, since getErrorMsg reads its message.
	 */
	private final DashboardExecutionException error;

	/**
	 * The external tab fields stay null until they are set after construction.
	 */
	private String externalTabName;

	private String externalTabReference;

	public DashboardError( DashboardExecutionException error )
	{
		this.error = error;
	}

	public String getErrorMsg( )
	{
		return error.getLocalizedMessage( );
	}

	public String getExternalTabName( )
	{
		return externalTabName;
	}

	public void setExternalTabName( String name )
	{
		this.externalTabName = name;
	}

	public String getExternalTabReference( )
	{
		return externalTabReference;
	}

	public void setExternalTabReference( String reference )
	{
		this.externalTabReference = reference;
	}
}
