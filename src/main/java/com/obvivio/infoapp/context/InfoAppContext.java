/*
 * Carries the state of one info-app request and hands it to the services in the form they read.
 * The constructor registers the context for the current thread. initializeFromIVSession restores
 * the app name that an earlier request of the same IV session stored in the HTTP session, and
 * setAppName stores a new one there. getReportServiceInputOptions packs the request, its locale
 * and the app, design and screen names into the InputOptions the info-app service reads.
 */
package com.obvivio.infoapp.context;

import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.service.InfoAppService;
import com.obvivio.iv.service.IVReportServiceFactory;
import com.obvivio.iv.utility.IVParameterAccessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.service.api.IInfoAppService;
import org.eclipse.birt.report.service.api.InputOptions;

/**
 * The context of an info-app request. The app opened in an IV session is kept in the HTTP
 * session, so the resource requests of the same IV session find it.
 */
public class InfoAppContext implements IContext
{
	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private String ivSessionId;

	private String appName;

	private String screenDesignName;

	private String screenName;

	public InfoAppContext( HttpServletRequest request, HttpServletResponse response )
	{
		this.request = request;
		this.response = response;
		// Replaces any context the current thread held before; it stays until
		// InfoAppThreadLocal.unSetContext is called.
		InfoAppThreadLocal.setContext( this );
	}

	private String sessionKey( )
	{
		// One attribute per IV session, so several IV sessions in one HTTP session keep separate
		// apps; while the id is still null the key is "infoapp.app.null".
		return "infoapp.app." + ivSessionId; //$NON-NLS-1$
	}

	public void initializeFromIVSession( String ivSessionId )
	{
		this.ivSessionId = ivSessionId;
		// Null when no app has been stored for this IV session yet.
		this.appName = (String) request.getSession( ).getAttribute( sessionKey( ) );
	}

	public void setAppName( String appName )
	{
		this.appName = appName;
		// Call after initializeFromIVSession, so the app is stored under this IV session's key.
		request.getSession( ).setAttribute( sessionKey( ), appName );
	}

	public void setScreenDesignName( String screenDesignName )
	{
		this.screenDesignName = screenDesignName;
	}

	public void setScreenName( String screenName )
	{
		this.screenName = screenName;
	}

	public String getReportDocumentName( )
	{
		return appName;
	}

	public String getScreenDesignName( )
	{
		return screenDesignName;
	}

	public String getScreenName( )
	{
		return screenName;
	}

	public String getConnectionHandle( )
	{
		return IVParameterAccessor.getParameter( request, "__connectionHandle" ); //$NON-NLS-1$
	}

	public HttpServletResponse getResponse( )
	{
		return response;
	}

	public InputOptions getReportServiceInputOptions( )
	{
		// Built fresh on each call from the current fields, so names set later show up in the next
		// options only.
		InputOptions options = new InputOptions( );
		options.setOption( InputOptions.OPT_REQUEST, request );
		options.setOption( InputOptions.OPT_LOCALE, request.getLocale( ) );
		options.setOption( IInfoAppService.INPUT_OPTION_APP_PATH, appName );
		options.setOption( IInfoAppService.INPUT_OPTION_DESIGN_PATH, screenDesignName );
		options.setOption( IInfoAppService.INPUT_OPTION_SCREEN_NAME, screenName );
		return options;
	}

	public IBirtViewerReportService getReportService( ) throws InfoAppException
	{
		// Fails with InfoAppException instead of returning null when no report service has been
		// started.
		if ( IVReportServiceFactory.getReportService( ) == null )
		{
			throw new InfoAppException( "The report service is not started.", null ); //$NON-NLS-1$
		}
		return IVReportServiceFactory.getReportService( );
	}

	public IInfoAppService getInfoAppService( )
	{
		return new InfoAppService( );
	}
}
