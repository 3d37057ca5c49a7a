/*
 * Routes each HTTP request by its "request-type" header. "soap" requests create a DashboardContext
 * and go to the Axis SOAP handling. "internal" requests carry an XML body whose root element name
 * picks a DashboardInternalRequest handler. Anything else is forwarded to the dashboard JSP after
 * deciding which dashboard file to show, and users without user info are sent to login, either as
 * a SOAP envelope carrying a redirect URL or as an HTTP redirect with the target kept in the
 * session. For non-workgroup repositories, initializeProfile checks the personal, volume default
 * and template dashboard paths in turn and sets request attributes that the JSP and the draft-path
 * logic read; handleRequest clears the thread-local context after every branch.
 */
package com.obvivio.mashboard.servlet;

import com.obvivio.activeportal.beans.ProfileBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcCreateFolderAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.activeportal.utils.Utility;
import com.obvivio.birt.BirtViewerReportService;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.mashboard.context.DashboardContext;
import com.obvivio.mashboard.context.DashboardThreadLocal;
import com.obvivio.mashboard.service.DashboardReportServiceFactory;
import com.obvivio.mashboard.utility.DashboardParameterAccessor;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.DefaultParamHandler;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportcast.utils.logging.JulUtil;
import com.obvivio.schemas.GetFileDetailsResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONObject;

import org.apache.axis.transport.http.AxisServlet;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extends AxisServlet so that "soap" requests can be passed straight to the inherited doPost.
 */
public class DashboardHttpDispatcher extends AxisServlet
{

	/**
	 * Resource bundle name passed to MessageBean when getLocalizedName looks up a key.
	 */
	private static final String ACTIVE_PORTAL_RESOURCES = "com.obvivio.activeportal.resources.ActivePortalResources";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Method init.
	 * 
	 * @param config
	 *            ServletConfig
	 * @throws ServletException
	 * 
	 * @see javax.servlet.GenericServlet#init(ServletConfig)
	 */
	public void init( ServletConfig config ) throws ServletException
	{
		// Axis setup in super.init runs before a BirtViewerReportService is registered with
		// DashboardReportServiceFactory, once per servlet instance.
		super.init( config );
		DashboardReportServiceFactory.init( new BirtViewerReportService( ) );
	}

	/**
	 * Method redirectToLogin.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */
	protected void redirectToLogin( HttpServletRequest request,
			HttpServletResponse response )
	{

		// The target URL is the current URI plus the query string rebuilt by the handler; only the
		// non-SOAP branch below stores it.
		DefaultParamHandler paramhandler = new DefaultParamHandler( );
		paramhandler.setRequest( request );
		String param = paramhandler.createQueryString( true );
		String targeturl = request.getRequestURI( ) + param;

		// SOAP callers get a 200 response whose envelope carries the redirect URL in a
		// GetDashboardUpdatedObjectsResponse update targeted at "Dashboard", instead of an HTTP
		// redirect.
		if ( "soap".equalsIgnoreCase( request.getHeader( "request-type" ) ) )
		{
			response.setCharacterEncoding( "utf-8" );
			response.setContentType( "text/xml" );
			response.setStatus( HttpServletResponse.SC_OK );
			try
			{
				ServletOutputStream ros = response.getOutputStream( );
				String url = request.getRequestURL( ).toString( );
				StringBuffer sb = new StringBuffer( 10 );
				sb.append( url );
				sb.append( "?" );
				// gotpara records whether "__vp" was appended, so "&" is added only between two
				// parameters; for example vp "x" and design "d" give url?__vp=x&__design=d, and
				// neither gives url with a trailing "?".
				boolean gotpara = false;
				String vp = paramhandler.getParameter( "__vp" );
				String design = paramhandler.getParameter( "__design" );
				// "conf" is read only when "__design" is absent, and either way it is written out
				// as "__design".
				if ( design == null )
					design = paramhandler.getParameter( "conf" );
				if ( vp != null )
				{
					sb.append( "__vp" );
					sb.append( "=" );
					sb.append( vp );
					gotpara = true;
				}
				if ( design != null )
				{
					if ( gotpara )
					{
						sb.append( "&" );
					}
					sb.append( "__design" );
					sb.append( "=" );
					sb.append( design );
				}
				String parastring = sb.toString( );

				StringBuilder xml = new StringBuilder( );
				// The URL goes through htmlEncode before being embedded, because a raw "&" between
				// parameters is not allowed in XML text.
				xml
						.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" )
						.append( "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" )
						.append( "<soapenv:Body>" )
						.append( "<GetDashboardUpdatedObjectsResponse xmlns=\"http://schemas.eclipse.org/birt\">" )
						.append( "<Update>" )
						.append( "<UpdateData>" )
						.append( "<Target>Dashboard</Target>" )
						.append( "<Data>" )
						.append( "<RedirectURL>" )
						.append( IVParameterAccessor.htmlEncode( parastring ) )
						.append( "</RedirectURL>" )
						.append( "</Data>" )
						.append( "</UpdateData>" )
						.append( "</Update>" )
						.append( "</GetDashboardUpdatedObjectsResponse>" )
						.append( "</soapenv:Body>" )
						.append( "</soapenv:Envelope>" );

				ros.write( xml.toString( ).getBytes( ) );
				ros.flush( );
			}
			catch ( IOException exp )
			{
				// Write failures are only printed, so the caller gets no error and may receive a
				// partial body.
				exp.printStackTrace( );
			}
		}
		else
		{
			// Any "__tredirect" value that Boolean.valueOf reads as false, meaning anything but a
			// case-insensitive "true", writes a "Session Timeout" message instead of redirecting;
			// for example "no" gives the message, "TRUE" or an absent parameter gives the
			// redirect.
			String tredirect = request.getParameter( "__tredirect" );
			if ( tredirect != null && !Boolean.valueOf( tredirect ) )
			{
				Utility.printInfo2Response( null,
						response,
						"Session Timeout",
						"failed" );
			}
			else
			{
				// The original URL is saved under session attribute "targeturl" before the
				// redirect to the context's /login.do.
				request.getSession( ).setAttribute( "targeturl", targeturl );
				try
				{
					response.sendRedirect( request.getContextPath( ) + "/login.do" );
				}
				catch ( Exception exp )
				{
					// Redirect failures are logged at WARNING and swallowed.
					JulUtil.logMsg(
						Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ),
						exp,
						Level.WARNING,
						"DashboardHttpDispatcher redirectToLogin ServletException."
					);
				}
			}
		}
	}

	/**
	 * Method handleRequest.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws ServletException
	 * @throws IOException
	 */
	public void handleRequest( HttpServletRequest request,
			HttpServletResponse response ) throws ServletException, IOException
	{
		// The header is compared case-insensitively, and a missing header falls through to the
		// standalone viewer page.
		String reqtype = request.getHeader( "request-type" );
		try
		{
			if ( "soap".equalsIgnoreCase( reqtype ) )
			{
				// The DashboardContext is created only for the effect of its constructor; no
				// reference is kept here.
				new DashboardContext( request, response );
				super.doPost( request, response );
			}
			else if ( "internal".equalsIgnoreCase( reqtype ) )
			{
				handleInternalRequest( request, response );
			}
			else
			{
				loadStandaloneViewerPage( request, response );
			}
		}
		finally
		{
			// The finally block clears the DashboardThreadLocal context even when a branch throws,
			// so a container thread reused for the next request does not carry it over.
			releaseThreadLocal( );
		}
	}

	private void handleInternalRequest( HttpServletRequest request, HttpServletResponse response ) throws ServletException,
			IOException
	{
		AcRequestHandlerBean bean = new AcRequestHandlerBean( );
		bean.setRequest( request );
		bean.setResponse( response );
		// The whole body is read as UTF-8 into one string; that text is parsed below and is also
		// passed unchanged to each handler.
		ServletInputStream inputStream = request.getInputStream( );
		String postedData = com.obvivio.iportal.utils.Utility.getPostedData( new BufferedReader( new InputStreamReader( inputStream,
				"utf-8" ) ) );
		// Encoding and content type are set before any write, so both success and failure bodies
		// use them.
		response.setCharacterEncoding( "utf-8" );
		response.setContentType( "text/xml" );

		Document doc = null;
		StringBuffer sb = null;
		JSONObject jsaction = null;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
			// The posted body comes from the client: no DOCTYPE, no entity expansion
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			factory.setExpandEntityReferences( false );
			DocumentBuilder builder = factory.newDocumentBuilder( );
			InputSource source = new InputSource( new StringReader( postedData ) );
			doc = builder.parse( source );
			doc.getDocumentElement( ).normalize( );

			// Received the output from UI. Sample output like
			// <SelectRoles></SelectRoles>.
			// Fetches the first node
			Node node = doc.getFirstChild( );
			String message = node.getNodeName( );

			// Root names are matched case-insensitively, and each handler gets the name, the
			// parsed document, the raw text and the bean, and returns the response body.
			if ( message.equalsIgnoreCase( "SelectUsers" ) )
			{
				sb = DashboardInternalRequest.selectUsers( message, doc, postedData, bean );
			}
			else if ( message.equalsIgnoreCase( "SelectRoles" ) )
			{
				sb = DashboardInternalRequest.selectRoles( message, doc, postedData, bean );
			}
			else if ( message.equalsIgnoreCase( "GetFileACL" ) )
			{
				sb = DashboardInternalRequest.getFileACL( message, doc, postedData, bean );
			}
			else if ( message.equalsIgnoreCase( "GetFileDetails" ) )
			{
				sb = DashboardInternalRequest.getFileDetails( message, doc, postedData, bean );
			}
			else if(message.equalsIgnoreCase ( "GetBIRT360PlusCandidateList" ))
			{
				sb = DashboardInternalRequest.getBirt360PlusCandidateList( message,
						doc,
						postedData,
						bean );
			}
			else 
				sb = processFailedRequest( message, response, "No such message:" + message, HttpServletResponse.SC_BAD_REQUEST, jsaction, postedData );
				
		}
		catch ( ParserConfigurationException pce )
		{
			// Parser setup and parse errors both reply with status 500 and the exception text,
			// passing a null message name because no root name was read.
			JulUtil.logMsg(
				Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ),
				pce,
				Level.WARNING,
				"DashboardHttpDispatcher handleInternalRequest ParserConfigurationException."
			);
			sb = processFailedRequest( null,
					response,
					pce.getLocalizedMessage( ),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					jsaction,
					postedData );
		}
		catch ( SAXException se )
		{
			JulUtil.logMsg(
				Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ),
				se,
				Level.WARNING,
				"DashboardHttpDispatcher handleInternalRequest SAXException."
			);
			sb = processFailedRequest( null,
					response,
					se.getLocalizedMessage( ),
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					jsaction,
					postedData );
		}

		// The body is written as UTF-8 bytes to match the declared encoding, whichever branch
		// filled sb.
		ServletOutputStream outStream = response.getOutputStream( );
		outStream.write( sb.toString( ).getBytes( "utf-8" ) );
		outStream.flush( );
	}
	
	/**
	 * Sets the failure status before building the "Failed" SOAP body, so the status is in place
	 * before the caller writes any output.
	 */
	private StringBuffer  processFailedRequest(String message, HttpServletResponse response, String failureMsg, int failedCode, JSONObject jsaction, String postedData )
	{
		StringBuffer sb;
		String result ="Failed";
		response.setStatus( failedCode );
		sb = DashboardInternalRequest.createInternalSoapResponse( message, failureMsg, result, null, postedData );
		return sb;
	}
	
	public void loadStandaloneViewerPage(HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			AcRequestHandlerBean reqHandlerBean = new AcRequestHandlerBean();
			reqHandlerBean.setRequest(request);
			// The same "__design" then "conf" fallback as the SOAP login redirect.
			String dashboard = reqHandlerBean.getParameter( "__design" );
			if ( dashboard == null )
			{
				dashboard = reqHandlerBean.getParameter( "conf" );
			}

			UserInfoBean userinfo = reqHandlerBean.findBestMatchUserInfoBean( );
			// Without user info the method redirects to login and returns before setting any
			// attribute or forwarding.
			if ( userinfo == null )
			{
				Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ).warning( "cannot fine userInfoBean. authentication error! Redirect to login page.");
				redirectToLogin( request, response );
				return;
			}
			String repositoryType = userinfo.getRepositoryType( );
			// Workgroup repositories always get usePersonalDashboard false and skip both profile
			// setup and draft handling.
			if ( "workgroup".equalsIgnoreCase( repositoryType ) )
			{
				request.setAttribute( "usePersonalDashboard", false );
			}
			else
			{
					
				if ( dashboard == null )
				{
					// The empty string is needed because initializeProfile calls equalsIgnoreCase
					// on this argument, which would throw on null.
					dashboard = "";
					initializeProfile( request, reqHandlerBean, dashboard, userinfo );
				}
				
				// The attribute counts as set only when it is Boolean TRUE; an absent attribute
				// lets the draft-path logic run.
				if ( !Boolean.TRUE.equals( request.getAttribute( "usePersonalDashboard" ) ))
				{
					String dashboardpath = null;
					// Draft handling needs both the "__launchDesigner" parameter reading true and
					// draft mode being on.
					if ( Boolean.TRUE.equals( Boolean.valueOf( reqHandlerBean.getParameter( "__launchDesigner" ) ) )
							&& com.obvivio.iportal.utils.Utility.isDraftMode( ) )
				{
					// With no dashboard named, the "_transient" attribute is used;
					// initializeProfile sets it only when the request says
					// usePersonalDashboard=false.
					if ( dashboard == null || dashboard.trim( ).length( ) == 0 )
						dashboard = (String) request.getAttribute( "_transient" );
					// Administrators always get a draft file; dashboards under the BIRT app path
					// need a writable shared draft folder; anyone else needs a non-blank home
					// folder.
					if ( "Administrator".equals( userinfo.getAdminRights( ) ) )
					{
						dashboardpath = StaticFuncs.getDashboardDraftFile( userinfo.getUserid( ),
								"dashboard",
								userinfo.getHomefolder( ),
								dashboard,
								"enterprise" );
					}
					else if ( dashboard != null && dashboard.startsWith( StaticFuncs.getBIRTAppPath( repositoryType ) ) )
					{
						String sharedFolder = StaticFuncs.getDashboardDraftFolder( userinfo.getUserid( ),
								userinfo.getHomefolder( ),
								dashboard,
								"enterprise" );
						// A null error or error key 3069 both let the permission check go ahead;
						// any other error leaves dashboardpath null.
						MessageItem folderErr = createFolder( sharedFolder, reqHandlerBean );
						if ( folderErr == null
								|| "3069".equals( folderErr.getKey( ) ) )
						{
							String folderPermission = getFolderPermission( request,
									reqHandlerBean,
									sharedFolder );
							// Only the letter "W" in the permission string is checked.
							if ( folderPermission != null && folderPermission.indexOf( "W" ) != -1 ) // write
																										// permission
								dashboardpath = StaticFuncs.getDashboardDraftFile( userinfo.getUserid( ),
										"dashboard",
										userinfo.getHomefolder( ),
										dashboard,
										"enterprise" );
						}
					}
					else
					{
						if ( userinfo.getHomefolder( ) != null
								&& userinfo.getHomefolder( ).trim( ).length( ) > 0 )
							dashboardpath = StaticFuncs.getDashboardDraftFile( userinfo.getUserid( ),
									"dashboard",
									userinfo.getHomefolder( ),
									dashboard,
									"enterprise" );
					}
					// "draftpath" is set only when one of the three cases produced a path.
					if ( dashboardpath != null )
						request.setAttribute( "draftpath", dashboardpath );
					}
				}
			}

			// Every path that reaches the forward sets "draftmode", including workgroup users.
			request.setAttribute( "draftmode",
					com.obvivio.iportal.utils.Utility.isDraftMode( ) );

			request.getRequestDispatcher( "/dashboard/jsp/dashboard.jsp" ).forward( request,
					response );
		}
		catch ( ServletException exp )
		{
			JulUtil.logMsg(
				Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ),
				exp,
				Level.WARNING,
				"DashboardHttpDispatcher ServletException."
			);
		}
		catch ( IOException exp )
		{
			JulUtil.logMsg(
				Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ),
				exp,
				Level.WARNING,
				"DashboardHttpDispatcher IOException."
			);
		}
	}
	
	private void initializeProfile( HttpServletRequest request,
			AcRequestHandlerBean reqHandlerBean, String dashboard,
			UserInfoBean userinfo ) throws IOException
	{
		// A null userinfo falls back to the default locale, and every later use of userinfo is
		// guarded the same way.
		Locale locale = userinfo == null ? Locale.getDefault( ) : userinfo.getLocale( );

		String usePersonalDashboard = reqHandlerBean.getParameter( "usePersonalDashboard" );
	
		String personalDashboardPath = userinfo==null?"":userinfo.getPersonalDashboardPath();
		// The caller always passes "", so the branch depends on the parameter: absent or "true"
		// runs the existence checks, while for example usePersonalDashboard=false creates the
		// localized transient dashboard.
		if( dashboard.equalsIgnoreCase( "" ) && (usePersonalDashboard == null || Boolean.valueOf( usePersonalDashboard ) ) )
		{
			// A null result means the personal dashboard check raised no error, which leads to
			// usePersonalDashboard true.
			MessageItem err = checkIfDashboardExists( request,
					reqHandlerBean,
					personalDashboardPath );
			if ( err != null )//vol error
			{
				ProfileBean pbean = userinfo==null?null:userinfo.getProfile();
				if(pbean != null)
				{
					// Marking the profile absent is what lets the first-time JSON be added at the
					// end of this method.
					pbean.setDashboardProfileExist( false );
				}
				String errorKey = err.getKey( );
				// Any error key other than 3072 throws an IOException, which
				// loadStandaloneViewerPage catches, so no page is forwarded.
				if ( !"3072".equalsIgnoreCase( errorKey ) )
				{
					String msg = "DashboardHttpDispatcher get dashboard profile details error for user "+ ( userinfo==null?"":userinfo.getUserid() ) +" errorKey="+ errorKey;
					Logger.getLogger( DashboardHttpDispatcher.class.getName( ) ).warning( msg );
					throw new IOException( msg );
				}
				// A null path returns a 3072 item without calling the adapter, so a missing volume
				// default or template moves on to the next candidate.
				err = checkIfDashboardExists( request,
						reqHandlerBean,
						userinfo==null?null:userinfo.getVolumeDefaultDashboard() );
				// Any result other than key 3072, including a different error key, selects this
				// path as "_volDefault".
				if ( err == null
						|| !"3072".equalsIgnoreCase( err.getKey( ) ) )// volume default dashboard exist, use it itself
				{
					request.setAttribute( "_volDefault",
							userinfo==null?null:userinfo.getVolumeDefaultDashboard());
				}
				else
				{
					err = checkIfDashboardExists( request,
							reqHandlerBean,
							userinfo==null?null:userinfo.getDashboardTemplatePath() ); // check if template exist
					
					if ( err == null
							|| !"3072".equalsIgnoreCase( err.getKey( ) ) )
					{
						// no profile, no volume default dashboard, template exists, use the template
						request.setAttribute( "_volDefault",
								userinfo==null?null:userinfo.getDashboardTemplatePath());
					}
					else
					{
						// no profile, no volume default dashboard, no template: create the user's profile
						request.setAttribute( "usePersonalDashboard",
								true );
						// This sets usePersonalDashboard and creates the file at the personal
						// path; a creation error becomes an IOException.
						createDashboardFile( request,
								personalDashboardPath,
								reqHandlerBean,
								userinfo );
					}
				}
			}
			else
			{
				request.setAttribute( "usePersonalDashboard",
						true );
			}
		}
		else
		{
 			// The transient dashboard is created with a localized name, recorded as "_transient",
 			// and the personal dashboard is turned off.
 			String pathname = getLocalizedDashboardProfile( userinfo==null?null:userinfo.getUserid(),
					locale );
 			createDashboardFile( request,
 					pathname,
					reqHandlerBean,
					userinfo );
			request.setAttribute( "usePersonalDashboard",
					false );
			request.setAttribute( "_transient", pathname );
		}
		// The default first-time JSON is added only once: when the profile is marked absent and no
		// first-time JSON is recorded yet.
		if( userinfo!= null && !userinfo.isDashboardProfileExist() && DashboardUtil.getFirstTimeJSon( userinfo ) == null  )
		{
			DashboardUtil.addFirstTimeJSon( userinfo, DashboardUtil.getDefaultJson() );
		}
	}

	/**
	 * Method getLocalizedDashboardProfile.
	 * 
	 * @param userid
	 *            String
	 * @param locale
	 *            Locale
	 * @return String
	 */
	public static String getLocalizedDashboardProfile( String userid,
			Locale locale )
	{	
		// The folder and extension come from the user's transient dashboard path, and the name
		// comes from the resource key; for example folder "/u" with extension "dashboard" and a
		// localized name "New" gives "/u/New.dashboard".
		String dashboardPath = StaticFuncs.getTransientDashboardPath( userid );
		String extension = StaticFuncs.getFileExtension( dashboardPath );
		String path = StaticFuncs.stripFileFromPath( dashboardPath );
		String filename = StaticFuncs.getFileNameFromFullQualifiedPath( dashboardPath );
		filename = getLocalizedName( locale,
				"LNK_NEW_DASHBOARD" );

		StringBuilder sb = new StringBuilder( );
		sb.append( path );
		sb.append( "/" );
		sb.append( filename );
		sb.append( "." );
		sb.append( extension );
		return sb.toString( );
	}

	/**
	 * Method getLocalizedName.
	 * 
	 * @param locale
	 *            Locale
	 * @param key
	 *            String
	 * @return String
	 */
	public static String getLocalizedName( Locale locale, String key )
	{
		// A null or blank key returns "" without a bundle lookup.
		String message = "";

		if ( key != null && key.trim( ).length( ) > 0 )
		{
			message = MessageBean.getMessage( ACTIVE_PORTAL_RESOURCES,
					key,
					locale );
		}
		return message;
	}
	
	/**
	 * Returns false when LoginHandler reports a message item or gives no portal session; on
	 * success the session is stored in request attribute "__portalSession".
	 */
	protected boolean authenticate( HttpServletRequest req,
			HttpServletResponse res )
	{
		AcRequestHandlerBean bean = new AcRequestHandlerBean( );
		bean.setRequest( req );
		bean.setResponse( res );

		LoginHandler loginHandler = new LoginHandler( );
		MessageItem mi = loginHandler.authenticate( bean, false );
		if ( mi != null )
		{
			return false;
		}
		else
		{
			iPortalSession portalSession = loginHandler.getiPortalSession( bean );
			if ( portalSession != null )
			{
				req.setAttribute( "__portalSession", portalSession );
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Writes a minimal HTML page with the deepest cause's localized message, encoded with
	 * htmlEncode, inside a red font element with id idExceptionErrorPage.
	 */
	protected void streamException( ServletOutputStream stream, Exception exp )
			throws IOException
	{
		ServletOutputStream rstream = stream;
		String leadingHtml = "<html><body>";
		String errorMessage = "<font id='idExceptionErrorPage' color=\"red\">";

		Throwable t = exp;
		// Get the original cause of the exception
		while ( t.getCause( ) != null )
			t = t.getCause( );
		rstream.println( leadingHtml );
		rstream.println( errorMessage );
		rstream.println( DashboardParameterAccessor.htmlEncode( t.getLocalizedMessage( ) ) );
		rstream.println( "</font>" );
		rstream.println( "</body></html>" );
	}
	
	/**
	 * Called from handleRequest's finally block after every request.
	 */
	protected void releaseThreadLocal( )
	{
		DashboardThreadLocal.unSetContext( );
	}
	
	/**
	 * Turns the error item into an IOException so that it passes up through initializeProfile to
	 * loadStandaloneViewerPage's catch.
	 */
	private void createDashboardFile( HttpServletRequest req, String pathname,
			AcRequestHandlerBean bean, UserInfoBean userinfo ) throws IOException
	{
		MessageItem err = DashboardUtil.createDashboardPersonalFile( req, pathname, bean, userinfo, false, null);
		if ( err != null )
		{
			throw new IOException( err.getMessage( ) );
		}
	}
	
	/**
	 * Returns the adapter's error item after execute, or null when it reported none.
	 */
	private MessageItem createFolder( String path,
			AcRequestHandlerBean bean ) throws IOException
	{
		AcCreateFolderAdapter getCreateFolderResponse = new AcCreateFolderAdapter( );
		getCreateFolderResponse.setParameterHandler( bean );
		getCreateFolderResponse.setName( path );
		getCreateFolderResponse.execute( );
		MessageItem err = getCreateFolderResponse.getErrorObj( );
		return err;
	}
	
	/**
	 * Asks only for the TimeStamp field and returns the adapter's error item, which is null when
	 * no error was reported.
	 */
	private MessageItem checkIfDashboardExists( HttpServletRequest req,
			AcRequestHandlerBean bean, String path )
	{
		MessageItem err = null;
		if ( path != null )
		{
			IPortalGetFileDetailsAdapter2 iPortalFileAdaptor = getIPortalFileAdaptor( new String[]{"TimeStamp"}, req, bean, path );
			iPortalFileAdaptor.execute( );
			err = iPortalFileAdaptor.getErrorObj( );
		}
		else
			err = new MessageItem( "3072" );
		return err;
	}
	
	/**
	 * Returns null when execute gives no response; otherwise returns the file's permission string.
	 */
	private String getFolderPermission( HttpServletRequest req,
			AcRequestHandlerBean bean, String folder )
	{
		String permission = null;
		IPortalGetFileDetailsAdapter2 iPortalFileAdaptor = getIPortalFileAdaptor( new String[]{"UserPermissions"}, req, bean, folder );
		GetFileDetailsResponse resp = (GetFileDetailsResponse)iPortalFileAdaptor.execute( );
		
		if ( resp != null )
		{
			permission = resp.getFile( ).getUserPermissions( );
		}
		return permission;
	}

	/**
	 * Only configures the adapter with the request, handler, path and result fields; callers must
	 * call execute themselves.
	 */
	private IPortalGetFileDetailsAdapter2 getIPortalFileAdaptor( String[] xpath,
			HttpServletRequest req, AcRequestHandlerBean bean, String path )
	{
		IPortalGetFileDetailsAdapter2 iPortalFileAdaptor = new IPortalGetFileDetailsAdapter2( );
		iPortalFileAdaptor.setHttpRequest( req );
		iPortalFileAdaptor.setParameterHandler( bean );
		iPortalFileAdaptor.setFileName( path );
		iPortalFileAdaptor.setResultDef( xpath );
		return iPortalFileAdaptor;
	}
}
