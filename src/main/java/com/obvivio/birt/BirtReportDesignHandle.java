package com.obvivio.birt;

import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.reportcast.utils.StaticFuncs;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.service.BirtViewerReportDesignHandle;

/**
 * The viewer's handle of an opened design, which also tells how long the documents run from it
 * are kept.
 */
public class BirtReportDesignHandle extends BirtViewerReportDesignHandle
{
	public BirtReportDesignHandle( IReportRunnable runnable )
	{
		super( RPT_RUNNABLE_OBJECT, runnable );
		setFileName( runnable.getReportName( ) );
	}

	/** Minutes a document run from the design stays in the transient store. */
	public long getExpirationTime( )
	{
		return Long.parseLong( StaticFuncs.getSetting(
				IPortalConsts.WEBXML_TRANSIENT_STORE_TIMEOUT_MIN, "30" ) ); //$NON-NLS-1$
	}
}
