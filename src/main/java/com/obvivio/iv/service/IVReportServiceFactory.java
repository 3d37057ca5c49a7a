package com.obvivio.iv.service;

import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.iv.dataservice.IIVReportDataService;

/**
 * Holds the viewer's report and data services, set once when a viewer servlet starts.
 */
public class IVReportServiceFactory
{
	private static IBirtViewerReportService reportService;

	private static IIVReportDataService dataService;

	/**
	 * Both services are replaced together, and a later call overrides an earlier one. The getters
	 * return null until this has run.
	 */
	public static synchronized void init( IBirtViewerReportService service,
			IIVReportDataService data )
	{
		reportService = service;
		dataService = data;
	}

	public static IBirtViewerReportService getReportService( )
	{
		return reportService;
	}

	public static IIVReportDataService getReportDataService( )
	{
		return dataService;
	}
}
