/*
 * Builds the context of one viewer request from its parameters and holds the little state the
 * viewing changes. The constructor reads __iv, __connectionHandle, __report and __document, moves
 * a document name given as __report over to the document, and resolves both names to files through
 * diskFile. getRunnable opens the design lazily through the engine and caches it until
 * setReportDesignName clears it. It opens the design from a serialized dashboard, from a design
 * file, or from the design inside a document. The design handle getters turn a failure there into
 * null. Most other getters read the request or its user bean on every call, so their answers
 * follow the request rather than fields.
 */
package com.obvivio.iv.context;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.birt.BirtReportDesignHandle;
import com.obvivio.birt.IBirtViewerReportService;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.iv.dataservice.IIVReportDataService;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.service.IVReportServiceFactory;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.mashboard.service.tab.DashboardTab;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportservice.ServerReportService;
import com.obvivio.transientstore.TransientManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.service.ReportEngineService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The context of a viewer request: the design (__report) or document (__document, or a document
 * named by __report) is a path of the local repository, or of the report server's volume in an
 * enterprise session (read as a copy), run and rendered by the in-process engine; documents run
 * here live in the transient store.
 */
public class IVContext implements IIVContext
{
	private final HttpServletRequest request;

	private final HttpServletResponse response;

	private String designName;

	private String designFile;

	private String documentName;

	private String connectionHandle;

	private IReportRunnable runnable;

	private boolean ivEnabled;

	private boolean plsReport;

	private Boolean completed;

	public IVContext( HttpServletRequest request, HttpServletResponse response )
			throws ReportServiceException
	{
		this.request = request;
		this.response = response;
		this.ivEnabled = IVParameterAccessor.getParameterAsBoolean( request, "__iv" ); //$NON-NLS-1$
		this.connectionHandle = IVParameterAccessor.getParameter( request, "__connectionHandle" ); //$NON-NLS-1$
		String report = IVParameterAccessor.getParameter( request, "__report" ); //$NON-NLS-1$
		String document = IVParameterAccessor.getParameter( request, "__document" ); //$NON-NLS-1$
		// The name is lower-cased after stripVersionNumber, so a versioned or upper-case document
		// name given as __report is still moved to the document.
		if ( document == null && report != null
				&& StaticFuncs.stripVersionNumber( report ).toLowerCase( ).endsWith( "." //$NON-NLS-1$
						+ IPortalConsts.BIRT_RPT_DOCUMENT ) )
		{
			document = report;
			report = null;
		}
		this.designName = report;
		// Resolved eagerly, so a missing local file or a failed server copy makes the constructor
		// throw; for a dashboard this file is resolved but getRunnable opens the design by
		// designName instead.
		this.designFile = report == null ? null : diskFile( report );
		// Holds the resolved disk path, not the requested name, so getReportDocumentName returns
		// that path.
		this.documentName = document == null ? null : diskFile( document );
	}

	/**
	 * The file of a transient document, or of the latest version of a repository file: a copy of
	 * the server's in an enterprise session.
	 */
	private String diskFile( String name ) throws ReportServiceException
	{
		// Transient documents are already files of the transient store and are returned unchanged.
		if ( TransientManager.isTransientFile( name ) )
		{
			return name;
		}
		// In an enterprise session, the returned path is the one ServerReportService.copy gives
		// for the server's file, never a local repository file.
		if ( getiPortalSession( ) != null && getiPortalSession( ).isEnterprise( ) )
		{
			return ServerReportService.copy( getiPortalSession( ), name );
		}
		File file = Utility.getRepositoryFile( name );
		// A missing entry and a directory both fail here with the same message.
		if ( file == null || !file.isFile( ) )
		{
			throw new ReportServiceException( "The file " + name + " does not exist." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return file.getPath( );
	}

	/** The design viewed: the named design, or the one in the document. */
	private IReportRunnable getRunnable( ) throws ReportServiceException
	{
		// Cached per context; setReportDesignName resets it, whereas setReportDocumentName does
		// not, so a cached design outlives a new document name.
		if ( runnable == null )
		{
			try
			{
				// The dashboard branch is checked first, so a dashboard name never reaches
				// diskFile here; its design is serialized to memory and opened from those bytes
				// under designName.
				if ( designName != null && isDashboard( ) )
				{
					// a dashboard file holds its dashboard as the portal writes it
					ByteArrayOutputStream design = new ByteArrayOutputStream( );
					DashboardTab.openDesign( designName, getLocale( ), request ).serialize( design );
					runnable = ReportEngineService.getInstance( ).openReportDesign( designName,
							new ByteArrayInputStream( design.toByteArray( ) ), new HashMap( ) );
				}
				else if ( designName != null )
				{
					// designFile is null after setReportDesignName, so the new name is resolved
					// only when the design is first needed.
					if ( designFile == null )
					{
						designFile = diskFile( designName );
					}
					runnable = ReportEngineService.getInstance( ).openReportDesign( designFile,
							new HashMap( ) );
				}
				else if ( documentName != null )
				{
					IReportDocument doc = ReportEngineService.getInstance( )
							.openReportDocument( null, documentName, new HashMap( ) );
					// The document is opened only to take its design and is closed in finally even
					// when getReportRunnable throws; the runnable is kept after the close.
					try
					{
						runnable = doc.getReportRunnable( );
					}
					finally
					{
						doc.close( );
					}
				}
				else
				{
					// Neither __report nor __document was given, and no setter supplied one.
					throw new ReportServiceException( "No report is named." ); //$NON-NLS-1$
				}
			}
			catch ( EngineException e )
			{
				// Engine and stream failures are rewrapped with their cause so that callers catch
				// one exception type.
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
			catch ( IOException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
		return runnable;
	}

	public HttpServletRequest getRequest( )
	{
		return request;
	}

	public HttpServletResponse getResponse( )
	{
		return response;
	}

	public Locale getLocale( )
	{
		String locale = IVParameterAccessor.getParameter( request, "__locale" ); //$NON-NLS-1$
		if ( locale != null )
		{
			// Splits on '_' or '-': "en_US" and "en-US" give language en and country US, "fr"
			// gives fr with no country, and a third part such as in "de_DE_x" is dropped.
			String[] parts = locale.split( "[_-]" ); //$NON-NLS-1$
			return new Locale( parts[0], parts.length > 1 ? parts[1] : "" ); //$NON-NLS-1$
		}
		// Without __locale, the user bean's locale wins, and the request's own locale, as the
		// servlet container reports it, is the last resort.
		UserInfoBean user = IVParameterAccessor.getUserInfoBean( request );
		return user != null && user.getLocale( ) != null ? user.getLocale( ) : request.getLocale( );
	}

	public ReportDesignHandle getReportDesignHandle( )
	{
		try
		{
			// Any failure in getRunnable yields null here rather than an exception, so callers
			// must check for null.
			return (ReportDesignHandle) getRunnable( ).getDesignHandle( );
		}
		catch ( ReportServiceException e )
		{
			return null;
		}
	}

	public BirtReportDesignHandle getReportViewerDesignHandle( )
	{
		try
		{
			return new BirtReportDesignHandle( getRunnable( ) );
		}
		catch ( ReportServiceException e )
		{
			return null;
		}
	}

	public String getReportDesignName( )
	{
		return designName;
	}

	public void setReportDesignName( String name )
	{
		// Clearing designFile and runnable makes the next getRunnable resolve and open the new
		// design; the document name is left as it was.
		designName = name;
		designFile = null;
		runnable = null;
	}

	public String getReportDocumentName( )
	{
		return documentName;
	}

	public void setReportDocumentName( String name )
	{
		// Stored as given: unlike the constructor, no diskFile resolution happens here.
		documentName = name;
	}

	public InputOptions getReportServiceInputOptions( )
	{
		// Built anew on every call, so locale and orientation follow the current request; the time
		// zone is always the JVM default.
		InputOptions options = new InputOptions( );
		options.setOption( InputOptions.OPT_REQUEST, request );
		options.setOption( InputOptions.OPT_LOCALE, getLocale( ) );
		options.setOption( InputOptions.OPT_TIMEZONE, TimeZone.getDefault( ) );
		// RTL is true only when __rtl is present and true; an absent __rtl gives a null
		// orientation and hence false.
		options.setOption( InputOptions.OPT_RTL, Boolean.valueOf( "rtl".equalsIgnoreCase( getOrientation( ) ) ) ); //$NON-NLS-1$
		options.setOption( InputOptions.OPT_IS_MASTER_PAGE_CONTENT, Boolean.TRUE );
		options.setOption( InputOptions.OPT_SVG_FLAG, Boolean.FALSE );
		options.setOption( InputOptions.OPT_IS_DESIGNER, Boolean.FALSE );
		options.setOption( InputOptions.OPT_FORMAT, "html" ); //$NON-NLS-1$
		// the engine renders HTML to embed into the viewer's page for the viewer's servlet path
		options.setOption( InputOptions.OPT_SERVLET_PATH, "/frameset" ); //$NON-NLS-1$
		return options;
	}

	public IBirtViewerReportService getReportService( ) throws IVExecutionException
	{
		// With no service started by a viewer servlet, this fails with an IVExecutionException
		// instead of returning null.
		if ( IVReportServiceFactory.getReportService( ) == null )
		{
			throw new IVExecutionException( new ReportServiceException(
					"The viewer's report service is not started." ) ); //$NON-NLS-1$
		}
		return IVReportServiceFactory.getReportService( );
	}

	public IIVReportDataService getReportDataService( )
	{
		return IVReportServiceFactory.getReportDataService( );
	}

	/** Whether the design viewed is a dashboard file. */
	public boolean isDashboard( )
	{
		// The check uses only the extension after the version is stripped, so no file is read to
		// decide.
		return designName != null && StaticFuncs.stripVersionNumber( designName ).toLowerCase( )
				.endsWith( ".dashboard" ); //$NON-NLS-1$
	}

	public String getGadgetId( )
	{
		return IVParameterAccessor.getParameter( request, "__gadgetid" ); //$NON-NLS-1$
	}

	public String getResourceFolder( )
	{
		return Utility.getRepositoryPath( );
	}

	public String[] getRoleNames( )
	{
		UserInfoBean user = IVParameterAccessor.getUserInfoBean( request );
		// An empty array stands for both a missing user and a user without roles, so callers never
		// get null.
		return user == null || user.getRoleNames( ) == null ? new String[0] : user.getRoleNames( );
	}

	public String getConnectionHandle( )
	{
		return connectionHandle;
	}

	public void setConnectionHandle( String handle )
	{
		connectionHandle = handle;
	}

	public String getOrientation( )
	{
		// Three states: null when __rtl is absent, otherwise "rtl" or "ltr" by its boolean value.
		return IVParameterAccessor.getParameter( request, "__rtl" ) == null ? null //$NON-NLS-1$
				: IVParameterAccessor.getParameterAsBoolean( request, "__rtl" ) ? "rtl" : "ltr"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getReportletId( )
	{
		return IVParameterAccessor.getParameter( request, "__bookmark" ); //$NON-NLS-1$
	}

	public String getUserEnv( )
	{
		return IVParameterAccessor.getParameter( request, "__userenv" ); //$NON-NLS-1$
	}

	public String getViewerId( )
	{
		return IVParameterAccessor.getParameter( request, "__viewerId" ); //$NON-NLS-1$
	}

	public boolean isAllowSVG( )
	{
		return IVParameterAccessor.getParameterAsBoolean( request, "__svg" ); //$NON-NLS-1$
	}

	/** The local repository's engine runs here, never the report server's. */
	public boolean isEnterpriseMode( )
	{
		return false;
	}

	public boolean isFloatingFooter( )
	{
		return IVParameterAccessor.getParameterAsBoolean( request, "__floatingfooter" ); //$NON-NLS-1$
	}

	public boolean isIVEnabled( )
	{
		return ivEnabled;
	}

	public void setIVEnabled( boolean enabled )
	{
		ivEnabled = enabled;
	}

	public boolean isPLSReport( )
	{
		return plsReport;
	}

	public void setIsPLSReport( boolean pls )
	{
		plsReport = pls;
	}

	public void setCompleted( Boolean completed )
	{
		this.completed = completed;
	}

	public Boolean getCompleted( )
	{
		return completed;
	}

	/** The portal session the viewer's servlet found for the request. */
	public iPortalSession getiPortalSession( )
	{
		// Null when no session was stored on the request; diskFile then uses the local repository.
		return (iPortalSession) request.getAttribute( "__portalSession" ); //$NON-NLS-1$
	}

	public ServletContext getServletContext( )
	{
		// getSession() with no argument creates an HTTP session when the request has none.
		return request.getSession( ).getServletContext( );
	}

	public long getDashboardGenerationWaitTime( )
	{
		// Falls back to 60 seconds when the setting is absent; a non-numeric setting makes
		// parseLong throw NumberFormatException.
		return Long.parseLong( StaticFuncs.getSetting( IPortalConsts.WEBXML_GADGET_GENERATION_WAIT_TIME, "60" ) ); //$NON-NLS-1$
	}
}
