package com.obvivio.mashboard.service;

import com.obvivio.birt.BirtViewerReportService;

/**
 * Holds the report service the dashboard jobs use, set when the dashboard servlet starts.
 */
public class DashboardReportServiceFactory
{
	/**
	 * Null until init runs. Both accessors are synchronized, so a getter on another thread sees
	 * the service that init set.
	 */
	private static BirtViewerReportService reportService;

	public static synchronized void init( BirtViewerReportService service )
	{
		reportService = service;
	}

	public static synchronized BirtViewerReportService getReportService( )
	{
		return reportService;
	}
}
