package com.obvivio.schemas;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DefaultTypeMappingImpl;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Axis client of the report server ports. Each port method "XResponse x(X request)" posts element X
 * (document/literal, every element qualified by NAMESPACE, bean properties as capitalized child
 * elements, arrays as repeated elements) with the locator's header values as SOAP header elements
 * of the same namespace, and returns element XResponse. A SOAP fault comes back as an AxisFault.
 */
public class ActuateSoapBindingStub implements InvocationHandler
{
    public static final String NAMESPACE = "http://schemas.obvivio.com/reportserver";

    private static final String SCHEMAS_PACKAGE = "com.obvivio.schemas";

    /** Schema types reachable from a request or response class, the class itself first. */
    private static final Map<Class<?>, List<Class<?>>> reachableTypes = new ConcurrentHashMap<Class<?>, List<Class<?>>>( );

    private final Service service;
    private final URL endpoint;
    /**
     * Shared with the locator; invoke reads it only while holding the map's own lock.
     */
    private final Map<String, String> headers;

    private ActuateSoapBindingStub( Service service, URL endpoint, Map<String, String> headers )
    {
        this.service = service;
        this.endpoint = endpoint;
        this.headers = headers;
    }

    /**
     * The port reads the header map at each call, so values set on the locator later apply to the
     * next call.
     */
    public static <T> T createPort( Class<T> portType, Service service, URL endpoint,
            Map<String, String> headers )
    {
        return portType.cast( Proxy.newProxyInstance( portType.getClassLoader( ),
                new Class[]{ portType }, new ActuateSoapBindingStub( service, endpoint, headers ) ) );
    }

    /** A null value removes the header, so it is not sent. */
    public static void setHeader( Map<String, String> headers, String name, String value )
    {
        if ( value == null )
            headers.remove( name );
        else
            headers.put( name, value );
    }

    public Object invoke( Object port, Method method, Object[] args ) throws Throwable
    {
        // equals, hashCode and toString go to this handler, never to the server.
        if ( method.getDeclaringClass( ) == Object.class )
            return method.invoke( this, args );
        // Every port method takes exactly one request; its simple name becomes the element name.
        Class<?> requestType = method.getParameterTypes( )[0];
        Class<?> responseType = method.getReturnType( );
        QName requestName = new QName( NAMESPACE, requestType.getSimpleName( ) );
        QName responseName = new QName( NAMESPACE, responseType.getSimpleName( ) );

        Call call = (Call) service.createCall( );
        call.setTargetEndpointAddress( endpoint );
        // No encoding style, so the body is literal XML without SOAP encoding.
        call.setEncodingStyle( null );
        // No xsi:type attributes: the element names alone tell the server the types.
        call.setProperty( Call.SEND_TYPE_ATTR, Boolean.FALSE );
        // No multi-ref hrefs; a shared object is written inline at each use.
        call.setProperty( AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE );
        call.setUseSOAPAction( true );
        // SOAPAction is the Java method name, e.g. "getFolderItems".
        call.setSOAPActionURI( method.getName( ) );
        // Registration repeats on each call; only the type walk is cached.
        registerTypes( call.getTypeMapping( ), requestType );
        registerTypes( call.getTypeMapping( ), responseType );

        OperationDesc operation = new OperationDesc( );
        operation.setName( method.getName( ) );
        operation.setStyle( Style.DOCUMENT );
        operation.setUse( Use.LITERAL );
        // The element and its type share one QName, e.g. {NAMESPACE}GetFolderItems.
        operation.addParameter( new ParameterDesc( requestName, ParameterDesc.IN, requestName,
                requestType, false, false ) );
        operation.setReturnType( responseName );
        operation.setReturnClass( responseType );
        operation.setReturnQName( responseName );
        call.setOperation( operation );
        // In document style this name is the body's child element.
        call.setOperationName( requestName );

        // Held while copying, so a concurrent setHeader cannot change the map mid-iteration.
        synchronized ( headers )
        {
            for ( Map.Entry<String, String> header : headers.entrySet( ) )
                call.addHeader( new SOAPHeaderElement( NAMESPACE, header.getKey( ), header.getValue( ) ) );
        }
        try
        {
            // Only the first argument is sent.
            return call.invoke( new Object[]{ args[0] } );
        }
        catch ( AxisFault fault )
        {
            // A refused or reset connection is a failed HTTP exchange like an HTTP error status, so
            // it carries the same fault code, whatever the platform's wording of the socket error.
            if ( fault.getCause( ) instanceof SocketException )
                fault.setFaultCode( new QName( Constants.NS_URI_AXIS, "HTTP" ) );
            // The fault is rethrown to the port's caller, who sees it as a RemoteException.
            throw fault;
        }
    }

    /** Registers root and the schema types it reaches on a mapping: a call's, or a server's. */
    public static void registerTypes( TypeMapping mapping, Class<?> root )
    {
        // Check and put are not atomic; two threads may both build equal lists, and the last put
        // stays.
        List<Class<?>> types = reachableTypes.get( root );
        if ( types == null )
        {
            Set<Class<?>> found = new LinkedHashSet<Class<?>>( );
            collectTypes( root, found );
            types = new ArrayList<Class<?>>( found );
            reachableTypes.put( root, types );
        }
        for ( Class<?> type : types )
        {
            QName xmlType = new QName( NAMESPACE, type.getSimpleName( ) );
            // Constant types get enum (de)serializers, all others bean ones.
            if ( isEnumLike( type ) )
                mapping.register( type, xmlType, new EnumSerializerFactory( type, xmlType ),
                        new EnumDeserializerFactory( type, xmlType ) );
            else
                mapping.register( type, xmlType, new BeanSerializerFactory( type, xmlType ),
                        new BeanDeserializerFactory( type, xmlType ) );
        }
    }

    /** Walks the bean properties of schema types and describes each as a qualified element. */
    private static void collectTypes( Class<?> type, Set<Class<?>> found )
    {
        // Arrays are reduced to their item type, e.g. File[] to File.
        while ( type.isArray( ) )
            type = type.getComponentType( );
        // found.add comes before isEnumLike, so constant types are still recorded and registered,
        // only not walked. Non-schema, abstract and already-seen types stop here, which also ends
        // cycles.
        if ( !type.getName( ).startsWith( SCHEMAS_PACKAGE ) || Modifier.isAbstract( type.getModifiers( ) )
                || !found.add( type ) || isEnumLike( type ) )
            return;
        TypeDesc typeDesc = new TypeDesc( type, false );
        typeDesc.setXmlType( new QName( NAMESPACE, type.getSimpleName( ) ) );
        try
        {
            // Stopping at Object leaves out getClass, which would otherwise appear as a "class"
            // property.
            BeanInfo info = Introspector.getBeanInfo( type, Object.class );
            for ( PropertyDescriptor property : info.getPropertyDescriptors( ) )
            {
                // Only properties with both getter and setter become elements.
                if ( property.getReadMethod( ) == null || property.getWriteMethod( ) == null )
                    continue;
                String name = property.getName( );
                Class<?> itemType = property.getPropertyType( );
                ElementDesc element = new ElementDesc( );
                element.setFieldName( name );
                element.setXmlName( new QName( NAMESPACE,
                        Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 ) ) );
                // Optional and nillable, so a null property may be left out or sent as nil.
                element.setMinOccurs( 0 );
                element.setNillable( true );
                // byte[] stays one element; any other array becomes repeated elements of its item
                // type.
                if ( itemType.isArray( ) && itemType != byte[].class )
                {
                    element.setMaxOccursUnbounded( true );
                    itemType = itemType.getComponentType( );
                }
                // Schema types take the service namespace; others take Axis' default type, e.g.
                // String as xsd:string.
                element.setXmlType( itemType.getName( ).startsWith( SCHEMAS_PACKAGE )
                        ? new QName( NAMESPACE, itemType.getSimpleName( ) )
                        : DefaultTypeMappingImpl.getSingletonDelegate( ).getTypeQName( itemType ) );
                typeDesc.addFieldDesc( element );
                // Nested types are described before this one's TypeDesc is registered below.
                collectTypes( itemType, found );
            }
        }
        catch ( java.beans.IntrospectionException e )
        {
            throw new IllegalArgumentException( type.getName( ), e );
        }
        TypeDesc.registerTypeDescForClass( type, typeDesc );
    }

    /** Constant types carry a static fromString(String), which Axis' enum (de)serializers use. */
    private static boolean isEnumLike( Class<?> type )
    {
        try
        {
            // getMethod finds only public methods; a non-static fromString does not count.
            return Modifier.isStatic( type.getMethod( "fromString", String.class ).getModifiers( ) );
        }
        catch ( NoSuchMethodException e )
        {
            return false;
        }
    }
}
