package com.obvivio.infoapp.soapengine.processor;

/**
 * Gives the processor of a kind of info-app request ("Screen"); null for an unknown kind.
 */
public class ProcessorFactory
{
	private static final ProcessorFactory instance = new ProcessorFactory( );

	public static ProcessorFactory getInstance( )
	{
		return instance;
	}

	public IProcessor createProcessor( String kind )
	{
		// Only "Screen" is known, compared case-sensitively. Each call makes a new processor.
		return "Screen".equals( kind ) ? new ScreenProcessor( ) : null; //$NON-NLS-1$
	}
}
