/*
 * Gathers the per-request state the dashboard jobs read: a request handler that finds the portal
 * user, report service options that carry the request and locale, and a dashboard design opened on
 * first use. The locale is the portal user's own when the user has one, else the browser's.
 */
package com.obvivio.mashboard.context;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.mashboard.exception.DashboardExecutionException;
import com.obvivio.mashboard.service.DashboardReportServiceFactory;
import com.obvivio.mashboard.service.tab.DashboardTab;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The context of a dashboard request of the portal: the logged-in user, and the dashboard file
 * (__design) of the local repository. It is the thread's dashboard context from its creation.
 */
public class DashboardContext implements IDashboardContext
{
	private final HttpServletRequest request;

	private final AcRequestHandlerBean handler = new AcRequestHandlerBean( );

	private final InputOptions options = new InputOptions( );

	/**
	 * Cached after the first successful open. It stays null when an open fails, so each later call
	 * tries again.
	 */
	private ReportDesignHandle design;

	public DashboardContext( HttpServletRequest request, HttpServletResponse response )
	{
		this.request = request;
		handler.setRequest( request );
		handler.setResponse( response );
		options.setOption( InputOptions.OPT_REQUEST, request );
		// This locale is computed once, at construction. getLocale asks the handler for the user,
		// so the handler must already hold the request by this point.
		options.setOption( InputOptions.OPT_LOCALE, getLocale( ) );
		// Registering last means the thread only ever sees a fully built context. The entry stays
		// until unSetContext is called.
		DashboardThreadLocal.setContext( this );
	}

	public Locale getLocale( )
	{
		UserInfoBean user = getUserInfoBean( );
		return user == null || user.getLocale( ) == null ? request.getLocale( ) : user.getLocale( );
	}

	public ReportDesignHandle getReportDesignHandle( )
	{
		if ( design == null && getReportDesignName( ) != null )
		{
			try
			{
				design = DashboardTab.openDesign( getReportDesignName( ), getLocale( ), request );
			}
			catch ( ReportServiceException e )
			{
				// A failed open is reported as no design. GetDashboardUpdatedObjects then raises
				// error 24014 itself.
				return null;
			}
		}
		return design;
	}

	public String getReportDesignName( )
	{
		return handler.getParameter( "__design" ); //$NON-NLS-1$
	}

	public IViewerReportService getReportService( )
	{
		return DashboardReportServiceFactory.getReportService( );
	}

	public InputOptions getReportServiceInputOptions( )
	{
		return options;
	}

	public HttpServletRequest getRequest( )
	{
		return request;
	}

	public ServletContext getServletContext( )
	{
		return request.getSession( ).getServletContext( );
	}

	public ReportDesignHandle getSharedGadgetReportDesignHandle( String uri )
			throws DashboardExecutionException
	{
		try
		{
			return DashboardTab.openDesign( uri, getLocale( ), request );
		}
		catch ( ReportServiceException e )
		{
			// Unlike getReportDesignHandle, this method treats a failed open as an error and wraps
			// the cause under code 24014.
			throw new DashboardExecutionException( e, 24014, getLocale( ) );
		}
	}

	public UserInfoBean getUserInfoBean( )
	{
		return handler.findBestMatchUserInfoBean( );
	}

	public iPortalSession getiPortalSession( )
	{
		return new LoginHandler( ).getiPortalSession( handler );
	}
}
