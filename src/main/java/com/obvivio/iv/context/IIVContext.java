package com.obvivio.iv.context;

import com.obvivio.iv.dataservice.IIVReportDataService;

import java.util.Locale;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.InputOptions;

/**
 * What the viewer model and its metadata need from a viewer request: the user's locale, the
 * design and document viewed, the report service's options and data service, and the dashboard
 * gadget asked for.
 */
public interface IIVContext
{
	Locale getLocale( );

	ReportDesignHandle getReportDesignHandle( );

	String getReportDocumentName( );

	InputOptions getReportServiceInputOptions( );

	IIVReportDataService getReportDataService( );

	/** Whether the request is for a dashboard. */
	boolean isDashboard( );

	/** The id of the dashboard gadget asked for. */
	String getGadgetId( );

	/** The folder of the resources (libraries, data marts) the design uses. */
	String getResourceFolder( );
}
