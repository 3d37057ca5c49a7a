package com.obvivio.mashboard.service.tab;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcDownloadFileAdapter;
import com.obvivio.birt.report.model.api.dashboard.DashboardDesignReader;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IAbstractTabHandle;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.mashboard.context.DashboardThreadLocal;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

import com.ibm.icu.util.ULocale;

/**
 * The tabs a dashboard shares with others: the tabs of another dashboard file, which a dashboard
 * imports into its own.
 */
public class DashboardTab
{
	/**
	 * One design engine serves all requests and threads. Each openDesign takes a new session from
	 * it.
	 */
	private static final DesignEngine ENGINE = new DesignEngine( new DesignConfig( ) );

	private final Locale locale;

	public DashboardTab( Locale locale, IViewerReportService reportService,
			ReportDesignHandle dashboardDesign )
	{
		this.locale = locale;
	}

	/** The tabs of the dashboard file, which the enterprise server reads. */
	public List<IAbstractTabHandle> getEnterpriseSharedTabList( String path,
			InputOptions options ) throws ReportServiceException
	{
		// The file is read as the user of the current thread's request. DashboardThreadLocal must
		// hold a context, or this throws NullPointerException.
		return getTabs( openDesign( path, locale, DashboardThreadLocal.getContext( ).getRequest( ) ) );
	}

	/** The tabs of the dashboard file of the portal's repository, as the user reads it. */
	public List<IAbstractTabHandle> getWorkgroupSharedTabList( String path,
			InputOptions options, iPortalSession session, ServletContext context,
			UserInfoBean user ) throws ReportServiceException
	{
		return getTabs( openDesign( path, locale, DashboardThreadLocal.getContext( ).getRequest( ) ) );
	}

	/**
	 * All tabs in dashboard order. Each must be an IAbstractTabHandle, or the cast throws
	 * ClassCastException.
	 */
	private static List<IAbstractTabHandle> getTabs( ReportDesignHandle design )
	{
		List<IAbstractTabHandle> tabs = new ArrayList<IAbstractTabHandle>( );
		for ( Object tab : new DashboardElementFactory( design ).getDashboard( ).getTabs( ) )
		{
			tabs.add( (IAbstractTabHandle) tab );
		}
		return tabs;
	}

	/**
	 * Opens a dashboard or gadget file of the repository (its latest version) as the user of the
	 * request reads it.
	 */
	public static ReportDesignHandle openDesign( String path, Locale locale,
			HttpServletRequest request ) throws ReportServiceException
	{
		AcRequestHandlerBean handler = new AcRequestHandlerBean( );
		handler.setRequest( request );
		AcDownloadFileAdapter adapter = new AcDownloadFileAdapter( path );
		adapter.setParameterHandler( handler );
		byte[] content = (byte[]) adapter.execute( );
		// Null content means the download failed. The error's message, or else the path itself,
		// becomes the exception message.
		if ( content == null )
		{
			throw new ReportServiceException( adapter.getErrorObj( ) == null ? path
					: adapter.getErrorObj( ).getMessage( ) );
		}
		try
		{
			// A null locale opens the design in the JVM's default locale.
			SessionHandle session = ENGINE.newSessionHandle( ULocale.forLocale( locale == null ? Locale.getDefault( ) : locale ) );
			// the designer's predefined theme library is a resource of the dashboards too
			session.setResourceFolder( request.getSession( ).getServletContext( ).getRealPath( "/WEB-INF/erni" ) ); //$NON-NLS-1$
			return DashboardDesignReader.openDesign( session,
					path,
					new ByteArrayInputStream( content ) );
		}
		catch ( DesignFileException e )
		{
			// A malformed design and a rejected argument both come out as ReportServiceException,
			// so callers catch a single type.
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		catch ( IllegalArgumentException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}
}
