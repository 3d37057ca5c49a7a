package com.obvivio.da.context;

import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.transientstore.TransientManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The analyzer's context on the local repository: a viewer context whose design, when no
 * document is named, gets a new transient document to run into.
 */
public class DAContext extends IVContext implements IDAContext
{
	private String gadgetId;

	private String bookmark;

	private boolean needRender;

	private boolean needReRun;

	private boolean standalone = true;

	private boolean reportletDocument;

	private String reportletIid;

	public DAContext( HttpServletRequest request, HttpServletResponse response )
			throws ReportServiceException
	{
		super( request, response );
		// Only a design with no named document gets a new transient document, which gives a run
		// somewhere to write. A named document is kept.
		if ( getReportDocumentName( ) == null && getReportDesignName( ) != null )
		{
			try
			{
				setReportDocumentName( TransientManager.createTransientFile( IPortalConsts.BIRT_RPT_DOCUMENT ) );
			}
			catch ( IOException e )
			{
				// A failure of the transient store surfaces as the constructor's declared
				// ReportServiceException, with the cause kept.
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
	}

	public String getHelpBase( )
	{
		// For example, context path "/portal" gives "/portal/help/da".
		return getRequest( ).getContextPath( ) + "/help/da"; //$NON-NLS-1$
	}

	public String getDisplayAttributeItem( )
	{
		String item = IVParameterAccessor.getParameter( getRequest( ), "__displayAttributeItem" ); //$NON-NLS-1$
		// When the request does not carry the parameter, the level's display name is shown.
		return item == null ? "displayName" : item; //$NON-NLS-1$
	}

	public void setStandalone( boolean standalone )
	{
		this.standalone = standalone;
	}

	public void setReportletIid( String iid )
	{
		this.reportletIid = iid;
	}

	public String getGadgetId( )
	{
		// A gadget id set here overrides the viewer's. The viewer's is used only while none is
		// set.
		return gadgetId != null ? gadgetId : super.getGadgetId( );
	}

	public void setGadgetId( String gadgetId )
	{
		this.gadgetId = gadgetId;
	}

	public String getReportletBookmark( )
	{
		return bookmark;
	}

	/** The viewer's reportlet handlers read the bookmark as the reportlet id. */
	public String getReportletId( )
	{
		return bookmark != null ? bookmark : super.getReportletId( );
	}

	public void setReportletBookmark( String bookmark )
	{
		this.bookmark = bookmark;
	}

	public void setReportletDocument( boolean reportletDocument )
	{
		this.reportletDocument = reportletDocument;
	}

	public void setNeedReRun( boolean needReRun )
	{
		this.needReRun = needReRun;
	}

	public boolean isNeedRender( )
	{
		return needRender;
	}

	public void setNeedRender( boolean needRender )
	{
		this.needRender = needRender;
	}
}
