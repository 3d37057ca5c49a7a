/*
 * Serves the viewer's requests over HTTP. A POST carries a SOAP GetUpdatedObjects envelope, and a
 * GET names a single operator in the __operator parameter. Both paths check the portal session and
 * set up the engine context and a viewing session. They then run each operation in order through
 * the handler its operator picks, all sharing one IVContext and one GetUpdatedObjectsResponse.
 * Only a POST serializes that response into a SOAP envelope, and a failure before the response is
 * committed is written as a SOAP fault with status 500.
 */
package com.obvivio.iv.servlet;

import com.obvivio.activeportal.utils.LoginHandler;
import com.obvivio.birt.BirtViewerReportService;
import com.obvivio.birtviewer.extension.impl.ExtensionManager;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iv.context.IVContext;
import com.obvivio.iv.dataservice.actionhandler.IVExtractResultSetActionHandler;
import com.obvivio.iv.dataservice.actionhandler.selector.IVFetchSelectorListsActionHandler;
import com.obvivio.iv.dataservice.impl.IVReportDataService;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.resource.IVResources;
import com.obvivio.iv.service.IVReportServiceFactory;
import com.obvivio.iv.service.actionhandler.IVGetMetadataActionHandler;
import com.obvivio.iv.service.actionhandler.IVGetReportletActionHandler;
import com.obvivio.iv.service.actionhandler.IVRenderImageActionHandler;
import com.obvivio.iv.service.actionhandler.IVRenderReportActionHandler;
import com.obvivio.iv.service.actionhandler.IVRunDashboardActionHandler;
import com.obvivio.iv.service.actionhandler.IVRunReportActionHandler;
import com.obvivio.iv.service.actionhandler.IVStartUpActionHandler;
import com.obvivio.iv.soapengine.actionhandler.IActionHandler;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.io.IOException;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.server.AxisServer;
import org.apache.axis.configuration.SimpleProvider;
import org.eclipse.birt.report.service.ReportEngineService;
import org.eclipse.birt.report.session.ViewingSessionUtil;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's SOAP entry: takes GetUpdatedObjects (document/literal in the schemas' namespace)
 * from a user with a portal session, hands each operation to its handler by operator name and
 * answers GetUpdatedObjectsResponse; a failure is answered as a SOAP fault. A GET runs the one
 * operation named by __operator (images and exports stream straight to the response).
 */
public class IVSoapServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger( IVSoapServlet.class.getName( ) );

	/**
	 * Holds the type mappings for the schema classes; they are filled in init and shared by every
	 * message context this servlet creates, for reading requests and for writing responses.
	 */
	private final TypeMappingRegistryImpl registry = new TypeMappingRegistryImpl( );

	/**
	 * An Axis server with an empty provider, used only as the engine behind the message contexts
	 * that read and write messages.
	 */
	private final AxisServer engine = new AxisServer( new SimpleProvider( ) );

	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );
		ExtensionManager.initialize( config );
		// The services are created only when none are set, so a later servlet instance reuses the
		// ones already in the static factory.
		if ( IVReportServiceFactory.getReportService( ) == null )
		{
			BirtViewerReportService service = new BirtViewerReportService( );
			IVReportServiceFactory.init( service, new IVReportDataService( service ) );
		}
		// The empty namespace gives the default type mapping; the request and response types are
		// registered into it so Axis can read and write them.
		TypeMapping mapping = (TypeMapping) registry.getOrMakeTypeMapping( "" ); //$NON-NLS-1$
		ActuateSoapBindingStub.registerTypes( mapping, GetUpdatedObjects.class );
		ActuateSoapBindingStub.registerTypes( mapping, GetUpdatedObjectsResponse.class );
	}

	/** The handler of the operator, null for an operator the viewer does not know. */
	protected IActionHandler createHandler( String operator, IVContext context, Operation op,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response ) throws ReportServiceException
	{
		// Operator names are matched exactly and case-sensitively; GetPage uses the same render
		// handler that RunReport hands over to.
		if ( "StartUp".equals( operator ) ) //$NON-NLS-1$
			return new IVStartUpActionHandler( context, op, request, response );
		if ( "RunReport".equals( operator ) ) //$NON-NLS-1$
			return new IVRunReportActionHandler( context, op, request, response );
		if ( "RunDashboard".equals( operator ) ) //$NON-NLS-1$
			return new IVRunDashboardActionHandler( context, op, request, response );
		if ( "GetPage".equals( operator ) ) //$NON-NLS-1$
			return new IVRenderReportActionHandler( context, op, request, response );
		if ( "GetReportlet".equals( operator ) ) //$NON-NLS-1$
			return new IVGetReportletActionHandler( context, op, request, response );
		if ( "GetImage".equals( operator ) ) //$NON-NLS-1$
			return new IVRenderImageActionHandler( context, op, request, response );
		if ( "ExtractResultSet".equals( operator ) ) //$NON-NLS-1$
			return new IVExtractResultSetActionHandler( context, op, request, response );
		if ( "FetchSelectorLists".equals( operator ) ) //$NON-NLS-1$
			return new IVFetchSelectorListsActionHandler( context, op, request, response );
		if ( "GetMetadata".equals( operator ) ) //$NON-NLS-1$
			return new IVGetMetadataActionHandler( context, op, request, response );
		return null;
	}

	private boolean authenticated( HttpServletRequest request )
	{
		AcRequestHandlerBean param = new AcRequestHandlerBean( );
		param.setRequest( request );
		LoginHandler handler = new LoginHandler( );
		// The portal session is fetched only when authenticate returns null; any other result
		// leaves the session null, and the request is refused.
		iPortalSession session = handler.authenticate( param, false, true ) == null
				? handler.getiPortalSession( param ) : null;
		// kept for the handlers, as the portal's other servlets do
		request.setAttribute( "__portalSession", session ); //$NON-NLS-1$
		return session != null;
	}

	protected void doGet( HttpServletRequest req, HttpServletResponse resp ) throws IOException
	{
		GetUpdatedObjects body = new GetUpdatedObjects( );
		// A GET becomes a request with one operation built from the __operator value, with its
		// other constructor arguments null, so handlers see no target or operands.
		body.setOperation( new Operation[]{ new Operation( null, req.getParameter( "__operator" ), null, null ) } ); //$NON-NLS-1$
		// No SOAP answer is written for a GET, so anything the client receives is what the handler
		// itself writes.
		handle( req, resp, body, false );
	}

	protected void doPost( HttpServletRequest req, HttpServletResponse resp ) throws IOException
	{
		GetUpdatedObjects body;
		try
		{
			Message message = new Message( req.getInputStream( ), false, "text/xml", null ); //$NON-NLS-1$
			message.setMessageContext( newMessageContext( ) );
			// A missing or different body element, or unreadable XML, ends in the catch below and
			// is answered as a fault before any authentication.
			MessageElement element = (MessageElement) message.getSOAPEnvelope( ).getBodyElements( ).get( 0 );
			body = (GetUpdatedObjects) element.getValueAsType( new QName(
					ActuateSoapBindingStub.NAMESPACE, "GetUpdatedObjects" ), GetUpdatedObjects.class ); //$NON-NLS-1$
		}
		catch ( Exception e )
		{
			fault( resp, e );
			return;
		}
		handle( req, resp, body, true );
	}

	/** Runs the operations; answers GetUpdatedObjectsResponse when asked (the SOAP post). */
	private void handle( HttpServletRequest req, HttpServletResponse resp, GetUpdatedObjects body,
			boolean answer )
			throws IOException
	{
		try
		{
			// Authentication comes first, so an unauthenticated request runs no operation and gets
			// a 401 rather than a fault.
			if ( !authenticated( req ) )
			{
				resp.sendError( HttpServletResponse.SC_UNAUTHORIZED, IVResources.getString(
						"com.obvivio.iv.resource.Misc", "error.ivservlet.invalidsession" ) ); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			ReportEngineService.getInstance( ).setEngineContext( getServletContext( ), req );
			if ( ViewingSessionUtil.getSession( req ) == null )
			{
				// the engine's render tasks keep their images in a viewing session
				ViewingSessionUtil.createSession( req );
			}
			IVContext context = new IVContext( req, resp );
			GetUpdatedObjectsResponse response = new GetUpdatedObjectsResponse( );
			// Operations run in request order. The first one that fails stops the rest, and the
			// fault replaces the answer, so updates added by earlier operations are not sent.
			for ( Operation op : body.getOperation( ) == null ? new Operation[0] : body.getOperation( ) )
			{
				IActionHandler handler = createHandler( op.getOperator( ), context, op, body, response );
				if ( handler == null )
				{
					throw new ReportServiceException( "The viewer has no operation " + op.getOperator( ) ); //$NON-NLS-1$
				}
				handler.execute( );
			}
			// A handler that streamed its own output has committed the response, and nothing more
			// may be written.
			if ( !answer || resp.isCommitted( ) )
			{
				return;
			}
			StringWriter writer = new StringWriter( );
			SerializationContext serializer = new SerializationContext( writer, newMessageContext( ) );
			// Output is compact and has no XML declaration, because the declaration and envelope
			// are written around it below. Multi-refs are off, so nested objects are written
			// inline rather than as references.
			serializer.setPretty( false );
			serializer.setSendDecl( false );
			serializer.setDoMultiRefs( false );
			QName name = new QName( ActuateSoapBindingStub.NAMESPACE, "GetUpdatedObjectsResponse" ); //$NON-NLS-1$
			// Writes the response as the GetUpdatedObjectsResponse element of the schemas'
			// namespace, typed by the same name, sending null fields but no xsi:type attributes.
			serializer.serialize( name, null, response, name, Boolean.TRUE, Boolean.FALSE );
			write( resp, HttpServletResponse.SC_OK, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope" //$NON-NLS-1$
					+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" //$NON-NLS-1$
					+ writer + "</soapenv:Body></soapenv:Envelope>" ); //$NON-NLS-1$
		}
		catch ( IVExecutionException e )
		{
			// An IVExecutionException is unwrapped, so the fault carries the message of the
			// service or validation error inside it.
			fault( resp, e.getCause( ) != null ? e.getCause( ) : e );
		}
		catch ( Exception e )
		{
			fault( resp, e );
		}
	}

	private MessageContext newMessageContext( )
	{
		MessageContext messageContext = new MessageContext( engine );
		messageContext.setTypeMappingRegistry( registry );
		messageContext.setEncodingStyle( "" ); //$NON-NLS-1$
		return messageContext;
	}

	private void fault( HttpServletResponse resp, Throwable t ) throws IOException
	{
		logger.log( Level.FINE, "Viewer request failed", t ); //$NON-NLS-1$
		// Once output has started, for example after a handler streamed data, the fault can no
		// longer be written and is only logged.
		if ( !resp.isCommitted( ) )
		{
			// An Error or other non-Exception throwable is wrapped, because makeFault takes only
			// exceptions.
			AxisFault fault = AxisFault.makeFault( t instanceof Exception ? (Exception) t : new Exception( t ) );
			if ( !( t instanceof AxisFault ) )
			{
				// The fault string is set to the exception's own localized message, so "The viewer
				// has no operation X" reaches the client as that text.
				fault.setFaultString( t.getLocalizedMessage( ) );
			}
			// Fault details are cleared, so the envelope carries no detail element.
			fault.clearFaultDetails( );
			write( resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, new Message( fault ).getSOAPPartAsString( ) );
		}
	}

	private static void write( HttpServletResponse resp, int status, String xml ) throws IOException
	{
		resp.setStatus( status );
		resp.setContentType( "text/xml; charset=utf-8" ); //$NON-NLS-1$
		// The body is encoded as UTF-8, matching the charset in the content type and the
		// declaration of the success envelope.
		resp.getOutputStream( ).write( xml.getBytes( "UTF-8" ) ); //$NON-NLS-1$
	}
}
