/*
 * Entry servlet for info app screens. Each GET or POST is first authenticated against the portal
 * session, then turned into a GetScreen operation that the "Screen" processor runs, and the JSON
 * result is written back. When authentication fails, a GET is forwarded to the login page, while a
 * POST gets either a SOAP redirect envelope or an HTML error page, depending on the request-type
 * header. handleRequest is the hook that subclasses override, and releaseThreadLocal runs after
 * each request to clear per-thread context and resources. init sets up the extension manager and
 * the report services for the servlet.
 */
package com.obvivio.infoapp.servlet;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.ajax.json.JsonTools;
import com.obvivio.birt.BirtViewerReportService;
import com.obvivio.birtviewer.extension.impl.ExtensionManager;
import com.obvivio.common.resource.CommonResources;
import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.InfoAppContext;
import com.obvivio.infoapp.context.InfoAppThreadLocal;
import com.obvivio.infoapp.soapengine.processor.IProcessor;
import com.obvivio.infoapp.soapengine.processor.ProcessorFactory;
import com.obvivio.infoapp.util.InfoAppParameterAccessor;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iv.dataservice.impl.IVReportDataService;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.service.IVReportServiceFactory;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.DefaultParamHandler;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.ReportId;
import com.obvivio.schemas.ReportIdType;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.resource.BirtResources;

public class InfoAppServlet extends HttpServlet
{
    /**
     * The logger is named after the runtime class, so subclasses log under their own names.
     */
    private final Logger logger = Logger.getLogger( this.getClass( ).getName( ) );
	
	/**
	 * Used for both JSON results and JSON errors.
	 */
	private static final String RESPONSE_CONTENT_TYPE = "text/javascript; charset=UTF-8";

    private static final long serialVersionUID = 8501956577844502713L;

    protected boolean _authenticate( HttpServletRequest request,
            HttpServletResponse response )
    {
        AcRequestHandlerBean param = new AcRequestHandlerBean( );
        param.setRequest( request );
        LoginHandler handler = new LoginHandler( );
        // A returned message means login failed. Only the ERROR_BAD_IPORTALID key ends
        // authentication here; any other key still falls through to the session check.
        MessageItem mi = handler.authenticate( param, false, true );
        if (mi != null)
        {
        	logger.warning("iPortal Login Failed!");
        	if (mi.getKey( ).equalsIgnoreCase( "ERROR_BAD_IPORTALID" ))
        		return false;
        }
        // Success depends only on finding a portal session, which is stored as a request attribute
        // for later code.
        iPortalSession portalSession = handler.getiPortalSession( param );
        if (portalSession != null)
        {
            request.setAttribute( "__portalSession", portalSession );
            return true;
        }
        logger.warning("No iPortal Session, or session timedout!");
        return false;
    }


    protected boolean _authenticateDoGet( HttpServletRequest request,
            HttpServletResponse response ) throws ServletException, IOException
    {
        boolean canContinue = _authenticate( request, response );
        if (!canContinue)
        {
            // Rebuilds the query string so the login page can send the user back to the same URI
            // with the same parameters after signing in.
            final DefaultParamHandler paramHandler = new DefaultParamHandler( );
            paramHandler.setRequest( request );
            String str = paramHandler.createQueryString( true );
            request.setAttribute( "targeturl",
                    request.getRequestURI( ) + str );
            getServletContext( ).getRequestDispatcher( "/login.do" ).forward(
                    request, response );
        }
        return canContinue;
    }

    protected boolean _authenticateDoPost( HttpServletRequest request,
            HttpServletResponse response ) throws IOException
    {
        boolean canContinue = _authenticate( request, response );
        if (!canContinue)
        {
            String requestType = request.getHeader( "request-type" );
            // Clients mark SOAP calls with a request-type header of "SOAP"; every other POST gets
            // the HTML page.
            boolean isSOAP = requestType != null
                    && requestType.equalsIgnoreCase( "SOAP" );
            if (isSOAP)
            {
                response.setCharacterEncoding( "utf-8" );
                response.setContentType( "text/xml" );
                // The status stays 200 so the client parses the body and follows the redirect,
                // rather than treating the reply as an HTTP error.
                response.setStatus( HttpServletResponse.SC_OK );
                ServletOutputStream os = response.getOutputStream( );
                String goodURL = request.getRequestURL( ).toString( );
                StringBuffer sb = new StringBuffer( 10 );
                // The redirect target is the request URL plus the repository type and report
                // parameters. For example, ".../app" with repositoryType=Workgroup and __report=r
                // gives ".../app?repositoryType=Workgroup&__report=r".
                sb.append( goodURL ).append( "?" );
                String repositoryType = request.getParameter( "repositoryType" );
                if( repositoryType != null && repositoryType.equals( "Workgroup" ))
                {
                	sb.append( "repositoryType" ).append( "=" ).append( "Workgroup" );
                }
                String reportName = request.getParameter( "__report" );
                if( reportName != null )
                {
                	sb.append( "&" );
                	sb.append( "__report" ).append( "=" ).append( reportName );
                }
                String redirectUrl = sb.toString( );
                StringBuilder sbb = new StringBuilder( );
                // The redirect URL is HTML-encoded before it goes into the RedirectURL element, so
                // characters such as "&" do not break the XML.
                sbb.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" )
                        .append( "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" )
                        .append( " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" )
                        .append( "<soapenv:Body>" )
                        .append( "<GetIVUpdatedObjectsResponse xmlns=\"http://schemas.eclipse.org/birt\">" )
                        .append( "<Update>" ).append( "<UpdateData>" )
                        .append( "<Target>" ).append( "InteractiveViewer" )
                        .append( "</Target>" )
                        .append( "<Data><RedirectURL>" )
                        .append( IVParameterAccessor.htmlEncode( redirectUrl ) )
                        .append( "</RedirectURL></Data>" )
                        .append( "</UpdateData>" ).append( "</Update>" )
                        .append( "</GetIVUpdatedObjectsResponse>" )
                        .append( "</soapenv:Body>" )
                        .append( "</soapenv:Envelope>" );
                os.write( sbb.toString( ).getBytes( ) );
                os.flush( );
            }
            else
            {
                response.setCharacterEncoding( "utf-8" );
                response.setContentType( "text/html" );
                response.setStatus( HttpServletResponse.SC_OK );
                ServletOutputStream os = response.getOutputStream( );
                os.write( ( "<html><head></head><body>"
                        + IVResources
                                .getString( "com.obvivio.iv.resource.Misc",
                                        "error.ivservlet.invalidsession" ) + "</body></html>" ).getBytes( ) );
                os.flush( );
            }
        }
        return canContinue;
    }

    public void doGet( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException
    {
        // The encoding is set before authentication because authentication reads request
        // parameters, and the servlet API ignores the setting once parameters have been read.
        request.setCharacterEncoding( "ISO-8859-1" );
        boolean canContinue = _authenticateDoGet( request, response );
        if (canContinue)
        {
            // handleRequest runs only after successful authentication; otherwise the response has
            // already been written or forwarded.
            handleRequest( request, response );
        }
    }

    public void doPost( HttpServletRequest request, HttpServletResponse response )
            throws ServletException, IOException
    {
        request.setCharacterEncoding( "ISO-8859-1" );
        boolean canContinue = _authenticateDoPost( request, response );
        if (canContinue)
        {
            handleRequest( request, response );
        }
    }

    protected void handleRequest( HttpServletRequest req,
            HttpServletResponse resp ) throws IOException
    {
        try
        {
            // Builds a single GetScreen operation with a Mobile report id. The context carries the
            // IV session, app name, screen design and screen name, all read from request
            // parameters.
            ReportId rid = new ReportId( );
            rid.setType( ReportIdType.Mobile );
            GetUpdatedObjectsResponse updates = new GetUpdatedObjectsResponse( );
            try
            {
                GetUpdatedObjects body = new GetUpdatedObjects( );
                Operation operator = new Operation( rid, "GetScreen", null,
                        null );
                body.setOperation( new Operation[] { operator } );

                InfoAppContext context = new InfoAppContext( req, resp );
                context.initializeFromIVSession( IVParameterAccessor
                        .getParameter( req, "__ivsessionid" ) );
                context.setAppName( InfoAppParameterAccessor.getParameter( req,
                        "__appname" ) );
                context.setScreenDesignName( InfoAppParameterAccessor
                        .getParameter( req, "__design" ) );
                context.setScreenName( InfoAppParameterAccessor.getParameter(
                        req, "__screenname" ) );
                IProcessor p = ProcessorFactory.getInstance( )
                        .createProcessor( "Screen" );
                if (p != null)
                    p.process( context, new Operation( rid, "GetScreen", null,
                            null ), body, updates );
            }
            catch (InfoAppException e)
            {
                // An InfoAppException is reported as a JSON error, and returnResponse is skipped
                // by the return.
                returnException( resp, e );
                return;
            }
            returnResponse( resp, updates );
        }
        finally
        {
            // This runs even after the error return above, so thread-local state is cleared on
            // every path.
            releaseThreadLocal( );
        }
    }

    public void init( ServletConfig config ) throws ServletException
    {
        super.init( config );
        // The extension manager is initialized before the report service factory is set up with a
        // viewer report service and a data service built on that service.
        ExtensionManager.initialize( config );
        BirtViewerReportService reportService = new BirtViewerReportService( );
        IVReportServiceFactory.init( reportService, new IVReportDataService(
                reportService ) );
    }

    protected void releaseThreadLocal( )
    {
        // Clears the info app context, the resource classes' per-thread state and the BIRT locale,
        // so a pooled thread does not carry them into the next request.
        InfoAppThreadLocal.unSetContext( );
        CommonResources.unset( );
        IVResources.unset( );
        BirtResources.setLocale( null );
    }
    
    protected void returnException(HttpServletResponse resp, Throwable t)
    throws IOException {
    	resp.setContentType(RESPONSE_CONTENT_TYPE);
    	// Writes the throwable as JSON to the response body.
    	JsonTools.writeJsonError(resp.getOutputStream(), "", t);
    }
    
    private void returnResponse(HttpServletResponse resp, GetUpdatedObjectsResponse updates)
            throws IOException {
        resp.setContentType(RESPONSE_CONTENT_TYPE);
        // The JSON string comes from the first update's data, so the processor must have produced
        // at least one update with data. It is encoded as UTF-8 to match the declared charset.
        String json = updates.getUpdate()[0].getUpdateData().getData().getJson();
        resp.getOutputStream().write(json.getBytes("UTF-8"));
    }

}
