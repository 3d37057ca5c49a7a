package com.obvivio.iv.context;

import com.obvivio.birt.BirtReportDesignHandle;
import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.iv.dataservice.IIVReportDataService;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iv.exception.IVExecutionException;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.api.InputOptions;

/**
 * What the viewer model and its metadata need from a viewer request: the user's locale, the
 * design and document viewed, the report service's options and data service, and the dashboard
 * gadget asked for; for the viewer's handlers also the request and the state of the viewing.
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

	HttpServletRequest getRequest( );

	HttpServletResponse getResponse( );

	/** The repository path of the design viewed. */
	String getReportDesignName( );

	void setReportDesignName( String name );

	void setReportDocumentName( String name );

	/** The report service; failing when no viewer servlet has started it. */
	IBirtViewerReportService getReportService( ) throws IVExecutionException;

	BirtReportDesignHandle getReportViewerDesignHandle( );

	/**
	 * The user's role names, as matched against the roles of configured features.
	 */
	String[] getRoleNames( );

	String getConnectionHandle( );

	void setConnectionHandle( String handle );

	/** "ltr", "rtl" or null when the request does not say. */
	String getOrientation( );

	/** The bookmark of the reportlet asked for. */
	String getReportletId( );

	/** The kind of client: "tablet", "tabletapp" or another. */
	String getUserEnv( );

	String getViewerId( );

	boolean isAllowSVG( );

	boolean isEnterpriseMode( );

	boolean isFloatingFooter( );

	boolean isIVEnabled( );

	void setIVEnabled( boolean enabled );

	boolean isPLSReport( );

	void setIsPLSReport( boolean pls );

	/**
	 * A Boolean, so that null can put the state back to not yet said.
	 */
	void setCompleted( Boolean completed );

	/** Whether the document is complete; null while nobody has said. */
	Boolean getCompleted( );

	/** The user's portal session. */
	iPortalSession getiPortalSession( );

	ServletContext getServletContext( );

	/** Seconds to wait for the gadgets of a dashboard run. */
	long getDashboardGenerationWaitTime( );

	/** The transient document that the run of the viewed design or dashboard made. */
	default String getTransientDocName( )
	{
		// By default this is the same as the document named for the request.
		return getReportDocumentName( );
	}

	/** Seconds to wait for a gadget of the dashboard's run. */
	default long getGenerationWaitingTime( )
	{
		// By default a single gadget gets the whole dashboard run's wait time.
		return getDashboardGenerationWaitTime( );
	}
}
