package com.obvivio.infoapp.context;

import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.infoapp.InfoAppException;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.service.api.IInfoAppService;
import org.eclipse.birt.report.service.api.InputOptions;

/**
 * What the info-app handlers need from a request: the app (its repository folder), the design and
 * screen asked for, the services and their input options.
 */
public interface IContext
{
	/** The repository folder of the app of the IV session, null when none was opened. */
	String getReportDocumentName( );

	String getScreenDesignName( );

	String getScreenName( );

	String getConnectionHandle( );

	HttpServletResponse getResponse( );

	/**
	 * Carries this context's request, locale, app, design and screen for the services.
	 */
	InputOptions getReportServiceInputOptions( );

	/**
	 * Throws rather than returning null when no report service is running.
	 */
	IBirtViewerReportService getReportService( ) throws InfoAppException;

	IInfoAppService getInfoAppService( );
}
