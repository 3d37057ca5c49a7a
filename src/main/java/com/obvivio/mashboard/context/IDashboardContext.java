package com.obvivio.mashboard.context;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.mashboard.exception.DashboardExecutionException;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;

/**
 * What the dashboard jobs need from a dashboard request: the user, the locale, the dashboard
 * design and the report service with its options.
 */
public interface IDashboardContext
{
	/**
	 * The locale that every DashboardExecutionException takes and that designs are opened in.
	 */
	Locale getLocale( );

	/** The dashboard design of the request, null when none is named. */
	ReportDesignHandle getReportDesignHandle( );

	/** The repository path of the dashboard design. */
	String getReportDesignName( );

	/**
	 * The request's own service and options; InputOptionsHelper.cloneInputOptions gives a copy
	 * that can be changed without touching these options.
	 */
	IViewerReportService getReportService( );

	InputOptions getReportServiceInputOptions( );

	HttpServletRequest getRequest( );

	ServletContext getServletContext( );

	/** The design of a shared gadget file (".gadget") of the repository. */
	ReportDesignHandle getSharedGadgetReportDesignHandle( String uri )
			throws DashboardExecutionException;

	/**
	 * The user of the request; GetClientSettings builds its settings from it.
	 */
	UserInfoBean getUserInfoBean( );

	iPortalSession getiPortalSession( );
}
