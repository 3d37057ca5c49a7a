package com.obvivio.mashboard.service;

import java.util.Map;

import org.eclipse.birt.report.service.api.InputOptions;

/**
 * Copies of report service options, so a job may change its options without touching the
 * request's.
 */
public class InputOptionsHelper
{
	public static InputOptions cloneInputOptions( InputOptions options )
	{
		// A null options gives empty options, never null.
		InputOptions copy = new InputOptions( );
		if ( options != null )
		{
			for ( Map.Entry<String, Object> e : options.getOptions( ).entrySet( ) )
			{
				copy.setOption( e.getKey( ), e.getValue( ) );
			}
		}
		return copy;
	}
}
