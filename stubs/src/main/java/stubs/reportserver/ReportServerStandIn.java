// STAND-IN for the report server, for tests and local runs: NOT part of the product.
package stubs.reportserver;

import com.obvivio.schemas.ActuateSoapBindingStub;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.provisioning.ProvisioningPmdSoapPort;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.TypeMappingRegistryImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.server.AxisServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the report server, not part of the product: serves, over HTTP on 127.0.0.1, the SOAP
 * operations of ActuateSoapPort (any path) and of ProvisioningPmdSoapPort (paths under
 * /provisioning) that Volume answers, the licence server's activation service (/activation, which refuses
 * every code) and the usage log (/ux/, which keeps what is posted: getUsageRecords), decoding each
 * request into the project's bean and encoding the response bean with the types
 * ActuateSoapBindingStub registers; and the hand-built multipart
 * UploadFile and ExtractParameterDefinitionsFromFile requests of the upload servlet. Errors go back
 * as SOAP faults whose detail carries ErrorCode and Description (Message, Parameter1...).
 * <p>
 * Start, from the project folder: mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=stubs.reportserver.ReportServerStandIn -Dexec.classpathScope=test [-Dexec.args=PORT].
 * The port defaults to the one of web.xml's SERVER_DEFAULT (http://localhost:8000 when unset), the
 * volume's name to web.xml's DEFAULT_VOLUME ("Default Volume"); web.xml is read from
 * src/main/webapp/WEB-INF under the working folder. The seeded account is Administrator with the password of the system property
 * reportserver.password (empty by default) and the home folder /Home/administrator; the system
 * password of the provisioning port is the property reportserver.systemPassword (empty by default).
 */
public class ReportServerStandIn
{
    private static final Logger logger = Logger.getLogger( ReportServerStandIn.class.getName( ) );

    private static final String WEB_XML = "src/main/webapp/WEB-INF/web.xml";
    private static final String PROVISIONING_PATH = "/provisioning";
    /** The licence server's activation service (the portal's ACTIVATION_SERVICE_URL). */
    private static final String ACTIVATION_PATH = "/activation";
    /** The usage log service (the portal's USAGE_LOG_URL). */
    private static final String USAGE_LOG_PATH = "/ux/";
    /** Operations answered without a session. */
    private static final List<String> OPEN = Arrays.asList( "login", "systemLogin", "getSystemMDSInfo",
            "getLicenseTerms", "activateiHub", "ping", "getSystemInfo" );

    private final TypeMappingRegistryImpl registry = new TypeMappingRegistryImpl( );
    /** An engine with no services, so request bodies stay plain elements. */
    private final AxisServer engine = new AxisServer( new SimpleProvider( ) );
    private HttpServer server;
    private ExecutorService executor;
    private Volume volume;
    /** The bodies posted to the usage log, oldest first. */
    private final List<String> usageRecords = new ArrayList<String>( );

    public static void main( String[] args ) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt( args[0] )
                : new URL( setting( "SERVER_DEFAULT", "http://localhost:8000" ) ).getPort( );
        ReportServerStandIn standIn = new ReportServerStandIn( );
        standIn.start( port );
        logger.info( "Report server stand-in on http://127.0.0.1:" + standIn.getPort( ) + " (provisioning under "
                + PROVISIONING_PATH + "), volume " + standIn.volume.getName( ) );
    }

    /** A context parameter of web.xml, or dflt when it is missing, empty or web.xml can't be read. */
    private static String setting( String name, String dflt )
    {
        try
        {
            NodeList params = DocumentBuilderFactory.newInstance( ).newDocumentBuilder( )
                    .parse( new java.io.File( WEB_XML ) ).getElementsByTagName( "context-param" );
            for ( int i = 0; i < params.getLength( ); i++ )
            {
                Element param = (Element) params.item( i );
                String value = Volume.text( param, "param-value" );
                if ( name.equals( Volume.text( param, "param-name" ) ) && value != null && value.length( ) > 0 )
                    return value;
            }
        }
        catch ( Exception e )
        {
            logger.log( Level.FINE, "No settings read from " + WEB_XML, e );
        }
        return dflt;
    }

    /** Starts serving on the port of 127.0.0.1, a free one for 0, with a newly seeded volume. */
    public void start( int port ) throws IOException
    {
        volume = new Volume( setting( "DEFAULT_VOLUME", "Default Volume" ),
                System.getProperty( "reportserver.password", "" ),
                System.getProperty( "reportserver.systemPassword", "" ) );
        TypeMapping mapping = (TypeMapping) registry.getOrMakeTypeMapping( "" );
        for ( Class<?> portType : new Class[]{ ActuateSoapPort.class, ProvisioningPmdSoapPort.class } )
            for ( Method operation : portType.getMethods( ) )
            {
                ActuateSoapBindingStub.registerTypes( mapping, operation.getParameterTypes( )[0] );
                ActuateSoapBindingStub.registerTypes( mapping, operation.getReturnType( ) );
            }
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress( ), port ), 0 );
        server.createContext( "/", this::handle );
        server.createContext( ACTIVATION_PATH, ReportServerStandIn::refuseActivation );
        server.createContext( USAGE_LOG_PATH, this::logUsage );
        executor = Executors.newCachedThreadPool( );
        server.setExecutor( executor );
        server.start( );
    }

    public int getPort( )
    {
        return server.getAddress( ).getPort( );
    }

    public void stop( )
    {
        server.stop( 0 );
        executor.shutdownNow( );
    }

    /** The bodies posted to the usage log so far (the portal's form-encoded records), oldest first. */
    public List<String> getUsageRecords( )
    {
        synchronized ( usageRecords )
        {
            return new ArrayList<String>( usageRecords );
        }
    }

    /** Keeps what was posted to the usage log and answers 200 with no body. */
    private void logUsage( HttpExchange exchange ) throws IOException
    {
        String record = new String( read( exchange.getRequestBody( ) ), StandardCharsets.UTF_8 );
        synchronized ( usageRecords )
        {
            usageRecords.add( record );
        }
        exchange.sendResponseHeaders( 200, -1 );
        exchange.close( );
    }

    private static byte[] read( InputStream in ) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream( );
        byte[] buffer = new byte[8192];
        for ( int n = in.read( buffer ); n >= 0; n = in.read( buffer ) )
            body.write( buffer, 0, n );
        return body.toByteArray( );
    }

    /** The activation service knows no activation code: every posted code is answered INVALID, never "ok". */
    private static void refuseActivation( HttpExchange exchange ) throws IOException
    {
        byte[] answer = "INVALID".getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders( ).set( "Content-Type", "text/plain; charset=utf-8" );
        exchange.sendResponseHeaders( 200, answer.length );
        exchange.getResponseBody( ).write( answer );
        exchange.close( );
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        byte[] body = read( exchange.getRequestBody( ) );
        String answer;
        int status = 200;
        try
        {
            answer = answer( body, exchange.getRequestHeaders( ).getFirst( "Content-Type" ),
                    exchange.getRequestHeaders( ).getFirst( "SOAPAction" ),
                    exchange.getRequestURI( ).getPath( ).startsWith( PROVISIONING_PATH ) );
        }
        catch ( Exception e )
        {
            AxisFault fault = AxisFault.makeFault( e );
            if ( !( e instanceof AxisFault ) )
                logger.log( Level.WARNING, "Request failed", e );
            status = 500;
            answer = new Message( fault ).getSOAPPartAsString( );
        }
        byte[] bytes = answer.getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders( ).set( "Content-Type", "text/xml; charset=utf-8" );
        exchange.sendResponseHeaders( status, bytes.length );
        OutputStream out = exchange.getResponseBody( );
        out.write( bytes );
        out.close( );
    }

    private String answer( byte[] body, String contentType, String soapAction, boolean provisioning )
            throws Exception
    {
        Map<String, byte[]> attachments = new HashMap<String, byte[]>( );
        Matcher boundary = Pattern.compile( "boundary=\"?([^\";]+)" ).matcher( contentType == null ? "" : contentType );
        if ( contentType != null && contentType.toLowerCase( ).startsWith( "multipart/" ) && boundary.find( ) )
            body = parts( body, boundary.group( 1 ), attachments );
        MessageContext context = new MessageContext( engine );
        context.setTypeMappingRegistry( registry );
        context.setEncodingStyle( "" );
        Message message = new Message( new ByteArrayInputStream( body ), false, "text/xml", null );
        message.setMessageContext( context );
        SOAPEnvelope envelope = message.getSOAPEnvelope( );
        Map<String, String> headers = new HashMap<String, String>( );
        for ( Object header : envelope.getHeaders( ) )
            headers.put( ( (SOAPHeaderElement) header ).getLocalName( ), ( (SOAPHeaderElement) header ).getValue( ) );
        String target = headers.get( "TargetVolume" );
        if ( target != null && target.length( ) > 0 && !target.equalsIgnoreCase( volume.getName( ) ) )
            throw Volume.fault( Volume.ERR_NOT_FOUND, "The volume {0} does not exist.", target );
        List<?> bodies = envelope.getBodyElements( );
        MessageElement element = bodies.isEmpty( ) ? null : (MessageElement) bodies.get( 0 );
        String name = element == null ? null : element.getLocalName( );
        if ( "UploadFile".equals( name ) || "ExtractParameterDefinitionsFromFile".equals( name ) )
            return envelope( handBuilt( element.getAsDOM( ), headers.get( "AuthId" ), attachments ) );

        Class<?> port = provisioning ? ProvisioningPmdSoapPort.class : ActuateSoapPort.class;
        Method operation = null;
        for ( Method candidate : port.getMethods( ) )
            if ( name != null ? candidate.getParameterTypes( )[0].getSimpleName( ).equals( name )
                    : candidate.getName( ).equals( soapAction == null ? null : soapAction.replace( "\"", "" ) ) )
                operation = candidate;
        Method handler = null;
        try
        {
            handler = operation == null ? null
                    : Volume.class.getMethod( operation.getName( ), String.class, operation.getParameterTypes( )[0] );
        }
        catch ( NoSuchMethodException e )
        {
            // not answered by the stand-in
        }
        if ( handler == null )
            throw Volume.fault( Volume.ERR_INVALID, "The server does not answer {0}", name != null ? name : soapAction );
        Class<?> type = operation.getParameterTypes( )[0];
        Object request = element == null ? null
                : element.getValueAsType( new QName( ActuateSoapBindingStub.NAMESPACE, type.getSimpleName( ) ), type );
        Object response;
        try
        {
            synchronized ( volume )
            {
                String user = OPEN.contains( operation.getName( ) ) ? null
                        : volume.userOf( headers.get( "AuthId" ), provisioning );
                response = handler.invoke( volume, user, request );
            }
        }
        catch ( InvocationTargetException e )
        {
            throw e.getCause( ) instanceof Exception ? (Exception) e.getCause( ) : e;
        }
        StringWriter writer = new StringWriter( );
        SerializationContext serializer = new SerializationContext( writer, context );
        serializer.setPretty( false );
        serializer.setSendDecl( false );
        serializer.setDoMultiRefs( false );
        QName responseName = new QName( ActuateSoapBindingStub.NAMESPACE, operation.getReturnType( ).getSimpleName( ) );
        serializer.serialize( responseName, null, response, responseName, Boolean.TRUE, Boolean.FALSE );
        return envelope( writer.toString( ) );
    }

    /**
     * The upload servlet's requests: UploadFile answers the new file's FileId; ExtractParameterDefinitionsFromFile
     * answers a ParameterList of ParameterDefinition elements (Name, DisplayName, Group, DataType,
     * DefaultValue, IsRequired, IsHidden) read from the attached design. Both in the request's namespace.
     */
    private String handBuilt( Element request, String authId, Map<String, byte[]> attachments ) throws AxisFault
    {
        String ns = request.getNamespaceURI( ) == null ? "" : " xmlns=\"" + escape( request.getNamespaceURI( ) ) + "\"";
        StringBuilder xml = new StringBuilder( "<" + request.getLocalName( ) + "Response" + ns + ">" );
        synchronized ( volume )
        {
            String user = volume.userOf( authId, false );
            if ( "UploadFile".equals( request.getLocalName( ) ) )
                xml.append( "<FileId>" ).append( volume.uploadFile( user, request, attachments ) ).append( "</FileId>" );
            else
            {
                String contentId = String.valueOf( Volume.text( request, "ContentId" ) );
                byte[] content = attachments.get( contentId.substring( contentId.lastIndexOf( '/' ) + 1 ) );
                if ( content == null )
                    throw Volume.fault( Volume.ERR_INVALID, "The request has no attached file." );
                xml.append( "<ParameterList>" );
                for ( Element parameter : Volume.parameters( content ) )
                {
                    Element group = (Element) parameter.getParentNode( ).getParentNode( );
                    String[][] fields = { { "Name", parameter.getAttribute( "name" ) },
                            { "DisplayName", Volume.property( parameter, "promptText" ) },
                            { "Group", group.getLocalName( ).endsWith( "parameter-group" ) ? group.getAttribute( "name" ) : null },
                            { "DataType", Volume.property( parameter, "dataType" ) },
                            { "DefaultValue", Volume.property( parameter, "defaultValue" ) },
                            { "IsRequired", String.valueOf( "true".equals( Volume.property( parameter, "isRequired" ) ) ) },
                            { "IsHidden", String.valueOf( "true".equals( Volume.property( parameter, "hidden" ) ) ) } };
                    xml.append( "<ParameterDefinition>" );
                    for ( String[] field : fields )
                        if ( field[1] != null )
                            xml.append( '<' ).append( field[0] ).append( '>' ).append( escape( field[1] ) )
                                    .append( "</" ).append( field[0] ).append( '>' );
                    xml.append( "</ParameterDefinition>" );
                }
                xml.append( "</ParameterList>" );
            }
        }
        return xml.append( "</" + request.getLocalName( ) + "Response>" ).toString( );
    }

    private static String escape( String text )
    {
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }

    private static String envelope( String body )
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * The root (first) part of a multipart body; the other parts go into attachments by their
     * Content-ID, without angle brackets.
     */
    private static byte[] parts( byte[] body, String boundary, Map<String, byte[]> attachments )
    {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy( body, 0, data, 2, body.length );
        byte[] delimiter = ( "\r\n--" + boundary ).getBytes( StandardCharsets.ISO_8859_1 );
        byte[] root = null;
        for ( int at = indexOf( data, delimiter, 0 ); at >= 0; )
        {
            int start = at + delimiter.length;
            int headersEnd = indexOf( data, "\r\n\r\n".getBytes( StandardCharsets.ISO_8859_1 ), start );
            if ( start + 1 >= data.length || data[start] == '-' && data[start + 1] == '-' || headersEnd < 0 )
                break;
            int next = indexOf( data, delimiter, headersEnd + 4 );
            byte[] content = Arrays.copyOfRange( data, headersEnd + 4, next < 0 ? data.length : next );
            Matcher id = Pattern.compile( "(?im)^content-id\\s*:\\s*<?([^>\\r\\n]*)" )
                    .matcher( new String( data, start, headersEnd - start, StandardCharsets.ISO_8859_1 ) );
            if ( root == null )
                root = content;
            else if ( id.find( ) )
                attachments.put( id.group( 1 ).trim( ), content );
            at = next;
        }
        return root == null ? body : root;
    }

    private static int indexOf( byte[] data, byte[] pattern, int from )
    {
        for ( int i = from; i <= data.length - pattern.length; i++ )
        {
            int j = 0;
            while ( j < pattern.length && data[i + j] == pattern[j] )
                j++;
            if ( j == pattern.length )
                return i;
        }
        return -1;
    }
}
