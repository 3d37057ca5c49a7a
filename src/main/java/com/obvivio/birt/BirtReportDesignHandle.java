package com.obvivio.birt;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.ProductFeatures;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportservice.ServerReportService;

import java.util.HashMap;

import javax.servlet.ServletContext;

import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.service.BirtViewerReportDesignHandle;
import org.eclipse.birt.report.service.ReportEngineService;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's handle of an opened design, which also tells how long the documents run from it
 * are kept.
 */
public class BirtReportDesignHandle extends BirtViewerReportDesignHandle
{
	public BirtReportDesignHandle( IReportRunnable runnable )
	{
		// The runnable is the design object from the start, and its report name becomes the file
		// name.
		super( RPT_RUNNABLE_OBJECT, runnable );
		setFileName( runnable.getReportName( ) );
	}

	/** A design of the report server's volume, opened when asked for through a portal session. */
	public BirtReportDesignHandle( String fileName )
	{
		// Nothing is opened here; getDesignObject opens the file on its first call.
		super( RPT_RUNNABLE_OBJECT, fileName );
	}

	/**
	 * The opened design, for the user's portal session and the product part: a design not opened
	 * yet is opened from a copy of the session's volume.
	 */
	public Object getDesignObject( iPortalSession session, ServletContext context,
			UserInfoBean user, ProductFeatures.Options option ) throws ReportServiceException
	{
		// The design is opened once and kept, so later calls return it whatever session is passed.
		if ( getDesignObject( ) == null )
		{
			try
			{
				// The design is opened from a copy fetched through the session's volume.
				setDesignObject( ReportEngineService.getInstance( ).openReportDesign(
						ServerReportService.copy( session, getFileName( ) ), new HashMap( ) ) );
			}
			catch ( EngineException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
		return getDesignObject( );
	}

	/** Minutes a document run from the design stays in the transient store. */
	public long getExpirationTime( )
	{
		// web.xml's TRANSIENT_STORE_TIMEOUT_MIN, 30 when unset; a non-numeric value throws
		// NumberFormatException.
		return Long.parseLong( StaticFuncs.getSetting(
				IPortalConsts.WEBXML_TRANSIENT_STORE_TIMEOUT_MIN, "30" ) ); //$NON-NLS-1$
	}
}
