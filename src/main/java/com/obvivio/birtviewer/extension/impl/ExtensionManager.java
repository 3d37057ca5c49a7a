package com.obvivio.birtviewer.extension.impl;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.service.ReportEngineService;

/**
 * Sets up what the viewer's servlets share: BIRT's viewer engine on the web application.
 */
public class ExtensionManager
{
	private static final Logger logger = Logger.getLogger( ExtensionManager.class.getName( ) );

	public static synchronized void initialize( ServletConfig config )
	{
		ReportEngineService service = ReportEngineService.getInstance( );
		if ( service != null && service.getEngineConfig( ) != null )
		{
			return;
		}
		try
		{
			// a viewer report service made before the web application was known left an engine
			// service without configuration: it is replaced
			ReportEngineService.shutdown( );
			ReportEngineService.initEngineInstance( config );
		}
		catch ( BirtException e )
		{
			logger.log( Level.SEVERE, "The viewer's report engine does not start", e ); //$NON-NLS-1$
		}
	}
}
