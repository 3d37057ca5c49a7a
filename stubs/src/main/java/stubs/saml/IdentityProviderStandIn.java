// STAND-IN for the SAML identity provider (a sign-in service that isn't rebuilt), for tests and local runs: NOT part of the product.
package stubs.saml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the SAML 2.0 identity provider, not part of the product: serves on 127.0.0.1 under
 * /saml (the address the portal's SAMLEntityID points to) its metadata (GET /saml); single sign-on
 * (GET /saml/sso, HTTP-Redirect binding: signs in the one user it was started for and sends the
 * browser back to the request's AssertionConsumerServiceURL with an artifact and the RelayState);
 * artifact resolution (POST /saml/artifact, SOAP: the Response of an artifact, once); and single
 * logout (POST /saml/logout, SOAP: ends a sign-in session by its SessionIndex).
 * <p>
 * Start: java stubs.saml.IdentityProviderStandIn [PORT [USER]] (8200 and Administrator by default).
 */
public class IdentityProviderStandIn
{
    private static final Logger logger = Logger.getLogger( IdentityProviderStandIn.class.getName( ) );

    private static final String PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";
    private static final String ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";

    private final String user;
    /** The Response waiting behind each artifact. */
    private final Map<String, String> artifacts = new ConcurrentHashMap<String, String>( );
    /** The SessionIndex of each sign-in session. */
    private final Set<String> sessions = ConcurrentHashMap.newKeySet( );
    private HttpServer server;

    public IdentityProviderStandIn( String user )
    {
        this.user = user;
    }

    public static void main( String[] args ) throws IOException
    {
        IdentityProviderStandIn standIn = new IdentityProviderStandIn( args.length > 1 ? args[1] : "Administrator" );
        standIn.start( args.length > 0 ? Integer.parseInt( args[0] ) : 8200 );
        logger.info( "Identity provider stand-in on " + standIn.base( ) );
    }

    /** Starts serving on the port of 127.0.0.1, a free one for 0. */
    public void start( int port ) throws IOException
    {
        server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress( ), port ), 0 );
        server.createContext( "/saml", this::handle );
        server.start( );
    }

    public int getPort( )
    {
        return server.getAddress( ).getPort( );
    }

    public void stop( )
    {
        server.stop( 0 );
    }

    private String base( )
    {
        return "http://127.0.0.1:" + getPort( ) + "/saml";
    }

    private void handle( HttpExchange exchange ) throws IOException
    {
        String path = exchange.getRequestURI( ).getPath( );
        String answer;
        try
        {
            if ( path.equals( "/saml" ) )
                answer = "<md:EntityDescriptor xmlns:md=\"urn:oasis:names:tc:SAML:2.0:metadata\" entityID=\"" + base( )
                        + "\"><md:IDPSSODescriptor protocolSupportEnumeration=\"" + PROTOCOL + "\">"
                        + "<md:ArtifactResolutionService index=\"0\" Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:SOAP\" Location=\""
                        + base( ) + "/artifact\"/><md:SingleLogoutService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:SOAP\" Location=\""
                        + base( ) + "/logout\"/><md:SingleSignOnService Binding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect\" Location=\""
                        + base( ) + "/sso\"/></md:IDPSSODescriptor></md:EntityDescriptor>";
            else if ( path.equals( "/saml/sso" ) )
            {
                signOn( exchange );
                return;
            }
            else if ( path.equals( "/saml/artifact" ) )
            {
                String response = artifacts.remove( text( parse( exchange ), "Artifact" ) );
                answer = soap( "<samlp:ArtifactResponse xmlns:samlp=\"" + PROTOCOL + "\" ID=\"_" + UUID.randomUUID( )
                        + "\" Version=\"2.0\">" + status( true ) + ( response == null ? "" : response ) + "</samlp:ArtifactResponse>" );
            }
            else if ( path.equals( "/saml/logout" ) )
                answer = soap( "<samlp:LogoutResponse xmlns:samlp=\"" + PROTOCOL + "\" ID=\"_" + UUID.randomUUID( )
                        + "\" Version=\"2.0\">" + status( sessions.remove( text( parse( exchange ), "SessionIndex" ) ) )
                        + "</samlp:LogoutResponse>" );
            else
            {
                exchange.sendResponseHeaders( 404, -1 );
                exchange.close( );
                return;
            }
        }
        catch ( Exception e )
        {
            logger.log( Level.WARNING, "Request failed", e );
            exchange.sendResponseHeaders( 400, -1 );
            exchange.close( );
            return;
        }
        byte[] bytes = answer.getBytes( StandardCharsets.UTF_8 );
        exchange.getResponseHeaders( ).set( "Content-Type", "text/xml; charset=utf-8" );
        exchange.sendResponseHeaders( 200, bytes.length );
        OutputStream out = exchange.getResponseBody( );
        out.write( bytes );
        out.close( );
    }

    /** Signs the user in for the AuthnRequest and redirects to its consumer with an artifact. */
    private void signOn( HttpExchange exchange ) throws Exception
    {
        Map<String, String> query = new HashMap<String, String>( );
        String raw = exchange.getRequestURI( ).getRawQuery( );
        // Any Signature and SigAlg parameters of the HTTP-Redirect binding end up in this map but
        // are never checked. The user is signed in without being asked for credentials.
        for ( String pair : ( raw == null ? "" : raw ).split( "&" ) )
            if ( pair.indexOf( '=' ) > 0 )
                query.put( pair.substring( 0, pair.indexOf( '=' ) ),
                        URLDecoder.decode( pair.substring( pair.indexOf( '=' ) + 1 ), "UTF-8" ) );
        Element request = DocumentBuilderFactory.newInstance( ).newDocumentBuilder( ).parse( new InflaterInputStream(
                new ByteArrayInputStream( Base64.getDecoder( ).decode( query.get( "SAMLRequest" ) ) ), new Inflater( true ) ) )
                .getDocumentElement( );
        String sessionIndex = "_" + UUID.randomUUID( );
        // The artifact is a bare random UUID, unlike the SAML 2.0 artifact binding, which defines
        // a base64 value carrying a type code, an endpoint index, a source ID and a message
        // handle.
        String artifact = UUID.randomUUID( ).toString( );
        sessions.add( sessionIndex );
        // The Assertion has no ID, Version, IssueInstant or Issuer, all of which SAML 2.0 core
        // requires of every assertion, and neither it nor the Response is signed.
        artifacts.put( artifact, "<samlp:Response xmlns:samlp=\"" + PROTOCOL + "\" xmlns:saml=\"" + ASSERTION + "\" ID=\"_"
                + UUID.randomUUID( ) + "\" Version=\"2.0\" InResponseTo=\"" + request.getAttribute( "ID" ) + "\">" + status( true )
                + "<saml:Assertion><saml:Subject><saml:NameID>" + user + "</saml:NameID></saml:Subject><saml:AuthnStatement SessionIndex=\""
                + sessionIndex + "\"/></saml:Assertion></samlp:Response>" );
        String consumer = request.getAttribute( "AssertionConsumerServiceURL" );
        exchange.getResponseHeaders( ).set( "Location", consumer + ( consumer.indexOf( '?' ) < 0 ? "?" : "&" ) + "SAMLart="
                + URLEncoder.encode( artifact, "UTF-8" )
                + ( query.containsKey( "RelayState" ) ? "&RelayState=" + URLEncoder.encode( query.get( "RelayState" ), "UTF-8" ) : "" ) );
        exchange.sendResponseHeaders( 302, -1 );
        exchange.close( );
    }

    private static Element parse( HttpExchange exchange ) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
        factory.setNamespaceAware( true );
        return factory.newDocumentBuilder( ).parse( exchange.getRequestBody( ) ).getDocumentElement( );
    }

    private static String text( Element root, String name )
    {
        NodeList list = root.getElementsByTagNameNS( PROTOCOL, name );
        return list.getLength( ) == 0 ? null : list.item( 0 ).getTextContent( ).trim( );
    }

    private static String status( boolean success )
    {
        return "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:"
                + ( success ? "Success" : "Requester" ) + "\"/></samlp:Status>";
    }

    private static String soap( String body )
    {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }
}
