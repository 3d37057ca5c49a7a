package com.obvivio.birt;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.ProductFeatures;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.StaticFuncs;

import javax.servlet.ServletContext;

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

	/**
	 * The opened design, for the user's portal session and the product part (it is opened from
	 * the portal's repository already).
	 */
	public Object getDesignObject( iPortalSession session, ServletContext context,
			UserInfoBean user, ProductFeatures.Options option )
	{
		return getDesignObject( );
	}

	/** Minutes a document run from the design stays in the transient store. */
	public long getExpirationTime( )
	{
		return Long.parseLong( StaticFuncs.getSetting(
				IPortalConsts.WEBXML_TRANSIENT_STORE_TIMEOUT_MIN, "30" ) ); //$NON-NLS-1$
	}
}
