package com.obvivio.mashboard.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcSelectUsersAdapter;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The dashboard's entry: every request of an authenticated user goes to the dispatcher's router;
 * any other is sent to log in. At start it takes the dashboard template the setting
 * "DashboardTemplatePath" names (under WEB-INF). A user's personal dashboard is
 * "Dashboard.dashboard" in the home folder.
 */
public class DashboardServlet extends DashboardHttpDispatcher
{
	private static final long serialVersionUID = 1L;

	private static final String PERSONAL_DASHBOARD = "Dashboard.dashboard"; //$NON-NLS-1$

	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );
		// With no setting, null is passed as the template path.
		DashboardUtil.setDashboardTemplatePathFromWebDotXml( StaticFuncs.getSetting( IPortalConsts.DASHBOARD_TEMPLATE_PATH,
				null ) );
	}

	protected void service( HttpServletRequest request, HttpServletResponse response )
			throws ServletException, IOException
	{
		// Unauthenticated requests are redirected and never reach the dispatcher.
		if ( !authenticate( request, response ) )
		{
			redirectToLogin( request, response );
			return;
		}
		AcRequestHandlerBean handler = new AcRequestHandlerBean( );
		handler.setRequest( request );
		handler.setResponse( response );
		UserInfoBean user = handler.findBestMatchUserInfoBean( );
		// The path is worked out only while the user bean has none, so each bean does this at most
		// once it succeeds.
		if ( user != null && user.getPersonalDashboardPath( ) == null )
		{
			String home = user.getHomefolder( );
			if ( home == null || home.length( ) == 0 )
			{
				// The home folder is asked of the server only when the bean lacks one. If the
				// server returns no user, the path stays unset and is tried again on the next
				// request.
				AcSelectUsersAdapter adapter = new AcSelectUsersAdapter( new String[]{"HomeFolder"}, user.getUserid( ) ); //$NON-NLS-1$
				adapter.setParameterHandler( handler );
				adapter.execute( );
				home = adapter.getUser( ) == null ? null : adapter.getUser( ).getHomeFolder( );
			}
			if ( home != null && home.length( ) > 0 )
			{
				user.setHomefolder( home );
				// "/Home/u" and "/Home/u/" both give "/Home/u/Dashboard.dashboard".
				user.setPersonalDashboardPath( ( home.endsWith( "/" ) ? home : home + "/" ) + PERSONAL_DASHBOARD ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		handleRequest( request, response );
	}
}
