/*
 * Exercises the generated report server client end to end against an in-process HTTP listener
 * started fresh for each test. The listener parses each SOAP request and builds its answer from
 * what it received: a one-file folder listing whose fields echo the folder, the operation name,
 * the AuthId, TargetVolume, Locale and ConnectionHandle headers, and the ResultDef count; a fault
 * for "/missing"; a bodyless 503 for "/busy". The tests call through a locator, through the proxy
 * pool and through the folder-items adapter. The shared request counter shows how many HTTP
 * attempts each call made.
 */
package com.obvivio.schemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obvivio.activeportal.idapiadapter.IPortalGetFolderItemsAdapter;
import com.obvivio.iportal.IPortalInfoBean;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.test.FakeServlet;
import com.obvivio.web.proxy.idapi.ActuateAPILocatorEx;
import com.obvivio.web.proxy.idapi.IdapiProxy;
import com.obvivio.web.proxy.idapi.IdapiProxyPool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Calls through the report server client reach a local HTTP listener that answers from what it
 * received: a folder listing naming the folder, the operation and the headers; a fault for
 * "/missing"; 503 for "/busy".
 */
public class SoapClientTest
{
    /**
     * Header and payload lookups in the listener use this namespace, so the client must send its
     * headers and fields in it to be seen.
     */
    private static final String NS = ActuateSoapBindingStub.NAMESPACE;

    private HttpServer server;
    private String url;
    /**
     * Bumped on the server's handler thread and read by the test thread after the call returns,
     * hence volatile. It is reset only because JUnit builds a new instance per test.
     */
    private volatile int requests;

    @Before
    public void start( ) throws IOException
    {
        // Binds to loopback on a port the system picks (0), so parallel runs don't clash; the real
        // port is read back into url after start.
        server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", new HttpHandler( ) {

            public void handle( HttpExchange exchange ) throws IOException
            {
                String answer;
                int status = 200;
                try
                {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
                    factory.setNamespaceAware( true );
                    Document request = factory.newDocumentBuilder( ).parse( exchange.getRequestBody( ) );
                    // The first child of the SOAP Body is taken as the operation element. Its
                    // local name names the response element and fills FileType.
                    Element operation = (Element) request.getElementsByTagNameNS(
                            "http://schemas.xmlsoap.org/soap/envelope/", "Body" ).item( 0 ).getFirstChild( );
                    String folder = text( request, "FolderName" );
                    // Counted before the "/busy" and "/missing" branches, so every attempt,
                    // including refused ones, shows up in the retry assertions.
                    requests++;
                    if ( "/busy".equals( folder ) )
                    {
                        // Length -1 sends the status with no body at all, which the client sees as
                        // an HTTP-level failure rather than a SOAP fault.
                        exchange.sendResponseHeaders( 503, -1 );
                        return;
                    }
                    if ( "/missing".equals( folder ) )
                    {
                        status = 500;
                        // The fault carries ErrorCode in the detail, in NS; the adapter test
                        // expects that code back as the error key.
                        answer = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>No such folder: "
                                + folder + "</faultstring><detail><ErrorCode xmlns=\"" + NS + "\">3033</ErrorCode>"
                                + "</detail></soapenv:Fault>";
                    }
                    else
                    {
                        // For example, a GetFolderItems call for "/Home/anna" with AuthId auth-1,
                        // TargetVolume vol1, Locale en_US, no ConnectionHandle and two ResultDef
                        // strings gives Name "/Home/anna", FileType "GetFolderItems", Description
                        // "auth-1|vol1|en_US|null" and Version 2.
                        answer = "<" + operation.getLocalName( ) + "Response xmlns=\"" + NS + "\"><ItemList>"
                                + "<File><Name>" + folder + "</Name><FileType>" + operation.getLocalName( )
                                + "</FileType><Description>" + text( request, "AuthId" ) + "|"
                                + text( request, "TargetVolume" ) + "|" + text( request, "Locale" ) + "|"
                                + text( request, "ConnectionHandle" ) + "</Description><Version>"
                                + request.getElementsByTagNameNS( NS, "String" ).getLength( )
                                + "</Version></File></ItemList><TotalCount>1</TotalCount></"
                                + operation.getLocalName( ) + "Response>";
                    }
                }
                catch ( Exception e )
                {
                    // Any parse or lookup failure leaves the handler as an IOException, before any
                    // response is written here.
                    throw new IOException( e );
                }
                byte[] body = ( "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<soapenv:Body>" + answer + "</soapenv:Body></soapenv:Envelope>" ).getBytes( "UTF-8" );
                exchange.getResponseHeaders( ).add( "Content-Type", "text/xml; charset=utf-8" );
                exchange.sendResponseHeaders( status, body.length );
                OutputStream out = exchange.getResponseBody( );
                out.write( body );
                out.close( );
            }
        } );
        server.start( );
        url = "http://127.0.0.1:" + server.getAddress( ).getPort( ) + "/";
    }

    private static String text( Document document, String name )
    {
        // A missing element gives null, which string concatenation renders as "null" in the
        // Description.
        return document.getElementsByTagNameNS( NS, name ).getLength( ) == 0 ? null
                : document.getElementsByTagNameNS( NS, name ).item( 0 ).getTextContent( );
    }

    @After
    public void stop( )
    {
        server.stop( 0 );
    }

    private static GetFolderItems request( String folder )
    {
        GetFolderItems request = new GetFolderItems( );
        request.setFolderName( folder );
        // The two names become two String elements in the request, which the listener reports as
        // Version 2.
        request.setResultDef( new ArrayOfString( new String[]{ "Name", "FileType" } ) );
        return request;
    }

    @Test
    public void callCarriesOperationFieldsAndHeaders( ) throws Exception
    {
        ActuateAPILocatorEx locator = new ActuateAPILocatorEx( );
        ActuateSoapPort port = locator.getActuateSoapPort( new URL( url ) );
        locator.setAuthId( "auth-1" );
        locator.setTargetVolume( "vol1" );
        locator.setLocale( "en_US" );
        // Headers are set on the locator after the port is obtained. The assertions show they
        // still reach this call.
        File file = port.getFolderItems( request( "/Home/anna" ) ).getItemList( ).getFile( )[0];
        assertEquals( "/Home/anna", file.getName( ) );
        assertEquals( "GetFolderItems", file.getFileType( ) );
        assertEquals( "auth-1|vol1|en_US|null", file.getDescription( ) );
        // ConnectionHandle was never set, hence the trailing null in the line above. Version
        // counts the ResultDef strings from request().
        assertEquals( Long.valueOf( 2 ), file.getVersion( ) );
    }

    @Test
    public void pooledProxyComesBackWithoutHeaders( ) throws Exception
    {
        // Headers set through the proxy's API object must reach the call. After release, the next
        // proxy taken for the same url must carry none of them, whether or not the pool hands back
        // the same object.
        IdapiProxy proxy = (IdapiProxy) IdapiProxyPool.getInstance( ).getProxyObject( url );
        proxy.getActuateAPI( ).setAuthId( "auth-2" );
        proxy.getActuateAPI( ).setConnectionHandle( "handle" );
        assertEquals( "auth-2|null|null|handle",
                proxy.getProxyPort( ).getFolderItems( request( "/" ) ).getItemList( ).getFile( )[0].getDescription( ) );
        IdapiProxyPool.getInstance( ).releaseProxyObject( proxy );
        IdapiProxy again = (IdapiProxy) IdapiProxyPool.getInstance( ).getProxyObject( url );
        assertEquals( "null|null|null|null",
                again.getProxyPort( ).getFolderItems( request( "/" ) ).getItemList( ).getFile( )[0].getDescription( ) );
        IdapiProxyPool.getInstance( ).releaseProxyObject( again );
    }

    /** A folder listing as the actions drive it, against the listener. */
    private IPortalGetFolderItemsAdapter adapter( String folder )
    {
        // The server URL and auth id come in as request parameters. The portal info bean goes in
        // under its session key, so the handler finds the portal session there.
        FakeServlet fake = new FakeServlet( ).params( "serverurl", url, "authid", "a1" );
        iPortalSession session = new iPortalSession( "Enterprise", "anna", "", url, null, null );
        IPortalInfoBean info = new IPortalInfoBean( );
        info.addIPortalSession( session );
        fake.sessionAttributes.put( IPortalConsts.PORTALINFOBEAN_KEY, info );
        AcRequestHandlerBean handler = new AcRequestHandlerBean( );
        handler.setRequest( fake.request );
        // Points the user info at the session registered above, so the adapter reaches the
        // listener at url.
        handler.getUserInfoBeanFromSession( ).setIportalid( session.getSessionID( ) );
        IPortalGetFolderItemsAdapter adapter = new IPortalGetFolderItemsAdapter( );
        adapter.setParameterHandler( handler );
        adapter.setFolderName( folder );
        return adapter;
    }

    @Test
    public void soapFaultIsTheErrorObjectThatTheAdapterRecords( )
    {
        IPortalGetFolderItemsAdapter adapter = adapter( "/missing" );
        assertNull( adapter.execute( ) );
        // execute yields null on failure and records the fault's ErrorCode as the error key. The
        // single request below shows a SOAP fault is not retried.
        assertEquals( "3033", adapter.getErrorObj( ).getKey( ) );
        assertEquals( 1, requests );
    }

    @Test
    public void unavailableServerIsRetriedThenReported( )
    {
        IPortalGetFolderItemsAdapter adapter = adapter( "/busy" );
        assertNull( adapter.execute( ) );
        // the first try and MAXIMUM_RETRY (2) more
        assertEquals( 3, requests );
        // A refused HTTP call ends with the key "HTTP" rather than a SOAP error code.
        assertEquals( "HTTP", adapter.getErrorObj( ).getKey( ) );
    }
}
