/*
 * Dispatches SOAP-style operations to handler methods found by reflection, and merges the results
 * of a remote get-updated-objects call into a response. Each subclass supplies an operator list
 * and an operation table. The constructor fills that table with public methods named "handle" plus
 * each operator, keyed by the upper-cased operator name. process looks up the request's operator
 * in the table, invokes the matching method with the context, operation and response, and turns
 * failures into AxisFaults. Handlers can call doRemoteProcess, which runs the operation through
 * the adapter and adds the returned updates, connection handle, transient document and timeout to
 * the caller's response.
 */
package com.obvivio.erni.soapengine.processor;

import com.obvivio.activeportal.idapiadapter.AcGetUpdatedObjectAdapter;
import com.obvivio.erni.context.IERNIContext;
import com.obvivio.erni.exception.ExecutionException;
import com.obvivio.erni.resource.Messages;
import com.obvivio.erni.utility.CommonUtil;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Update;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.eclipse.birt.report.engine.api.InstanceID;
import org.eclipse.birt.report.resource.BirtResources;
import org.eclipse.birt.report.service.actionhandler.IActionHandler;

public abstract class ERNIComponentProcessor extends AbstractExtendableProcessor
        implements
            IERNIComponentProcessor

{
    /**
     * The table is filled only while it is empty, so when getOpMap returns one shared table, later
     * instances skip the reflection scan.
     */
    public ERNIComponentProcessor()
    {
        Hashtable h = getOpMap();
        if (h.size( ) > 0)
            return;
        synchronized (h)
        {
            initOpMap( h, getOperatorList( ) );
        }
    }

    protected abstract void __executeChainActions( IActionHandler action,
            IERNIContext context, Operation operator,
            GetUpdatedObjectsResponse response ) throws RemoteException;

    protected abstract boolean executeAction( IActionHandler action,
            IERNIContext context, Operation operator,
            GetUpdatedObjectsResponse response ) throws RemoteException;

    /**
     * @param cid
     *            String
     * @return long
     */
    protected long getDesignId( String cid )
    {
        // Parses the component instance id string and returns only its component id.
        InstanceID iid = InstanceID.parse( cid );
        return iid.getComponentID( );
    }

    /**
     * @return long
     */
    protected long getDesignElementId( Operation operator )
    {
        // Reads the "DesignElementId" operand and parses it as a long. It returns -1 when the
        // operand is null or empty, or when any exception occurs; for example, "abc" throws
        // NumberFormatException, whose trace is printed before -1 is returned.
        String eid = null;
        try
        {
            eid = CommonUtil.getOprandValuebyName( operator, "DesignElementId" );
            if (eid != null && eid.length( ) > 0)
                return new Long( eid ).longValue( );
        }
        catch (Exception e)
        {
            e.printStackTrace( );
        }
        return -1;
    }

    /**
     * @return String[]
     */
    protected abstract String[] getOperatorList( );

    /**
     * @return Hashtable
     */
    protected abstract Hashtable getOpMap( );

    /**
     * @param h
     *            Hashtable
     * @param operatorList
     *            String[]
     */
    protected void initOpMap( Hashtable h, String[] operatorList )
    {
        // For an operator "Foo", this looks up a public method handleFoo(IERNIContext, Operation,
        // GetUpdatedObjectsResponse) on the runtime class and stores it under "FOO". getMethod
        // sees only public methods, and a name with no such method is skipped silently, so process
        // later reports it as an unknown operator.
        for (int i = 0; i < operatorList.length; ++i)
        {
            String name = "handle" + operatorList[i];
            Class[] cs = new Class[]{IERNIContext.class, Operation.class,
                    GetUpdatedObjectsResponse.class};
            Method m = null;
            try
            {
                m = getClass( ).getMethod( name, cs );
                // Keys are upper-cased to match process, which upper-cases the request's operator,
                // so the client's letter case does not matter.
                h.put( operatorList[i].toUpperCase( ), m );
            }
            catch (Exception e)
            {
            }

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.obvivio.erni.soapengine.processor.IERNIComponentProcessor#process
     * (com.obvivio.erni.context.IERNIContext, com.obvivio.schemas.Operation,
     * com.obvivio.schemas.GetUpdatedObjectsResponse)
     */
    public void process( IERNIContext context, Operation operator,
            GetUpdatedObjectsResponse response ) throws RemoteException
    {
        assert context != null;
        // A null operator name, or one with no handler, is answered with an AxisFault.
        String opt = operator.getOperator( );
        if (opt == null)
        {
            AxisFault fault = new AxisFault( );
            fault.setFaultCode( new QName( this.getClass( ).getName( ) ) );
            fault.setFaultString( BirtResources
                    .getString( "birt.viewer.componentProcessorException.MISSING_OPERATOR" ) );
            throw fault;
        }
        opt = opt.toUpperCase( );
        Method m = (Method) getOpMap( ).get( opt );

        if (m != null)
        {
            try
            {
                // The method is invoked on this instance, so the subclass handler runs with its
                // own state. Anything the handler throws arrives wrapped by the reflection call.
                m.invoke( this, new Object[]{context, operator, response} );
            }
            catch (Throwable e)
            {
                // Walks to the innermost cause, so the logged message and the fault describe the
                // handler's own exception rather than the reflection wrapper.
                Throwable ex = e;
                while (ex.getCause( ) != null)
                    ex = ex.getCause( );
                StaticFuncs.error( this.getClass( ).getName( ),
                        ex.getMessage( ), ex );

                // Only an Exception root cause is rethrown as a fault. A root cause that is an
                // Error is logged above, and process then returns normally.
                if (ex instanceof Exception)
                {
                    AxisFault fault = AxisFault.makeFault( (Exception) ex );
                    fault.setStackTrace( ex.getStackTrace( ) );
                    // Joins the root cause's stack frames into the fault detail, each followed by
                    // "<BR>"; for example, two frames give "frame1<BR>frame2<BR>".
                    StringBuffer sb = new StringBuffer( );
                    StackTraceElement[] ste = fault.getStackTrace( );
                    if (ste != null && ste.length > 0)
                    {
                        for (int i = 0; i < ste.length; ++i)
                        {
                            sb.append( ste[i].toString( ) );
                            sb.append( "<BR>" );
                        }
                    }
                    fault.setFaultDetailString( sb.toString( ) );
                    fault.setFaultString( ex.getLocalizedMessage( ) );
                    throw fault;

                }
            }
        }
        else
        {
            // Reached when the upper-cased operator has no table entry, either because it is not
            // in the operator list or because no matching public handle method exists.
            AxisFault fault = new AxisFault( );
            fault.setFaultCode( new QName( this.getClass( ).getName( ) ) );
            fault.setFaultString( Messages.getString( "Designer.Error.UnknownOperator", new Object[]{operator.getOperator( )} ) );
            throw fault;
        }
    }

    protected void doRemoteProcess( IERNIContext context, Operation operator,
            GetUpdatedObjectsResponse dest ) throws ExecutionException
    {

        // The request is wrapped so the adapter reads its parameters from it. The byte stream
        // collects any content the remote call writes.
        AcRequestHandlerBean requestHandler = new AcRequestHandlerBean( );
        requestHandler.setRequest( context.getRequest( ) );

        AcGetUpdatedObjectAdapter getupdatedobjsAdapter = new AcGetUpdatedObjectAdapter( );
        ByteArrayOutputStream content = new ByteArrayOutputStream( );

        getupdatedobjsAdapter.setOutputStream( content );
        getupdatedobjsAdapter.setParameterHandler( requestHandler );

        // these operators run without the connection handle
        String operatorName = operator.getOperator( ).toUpperCase( );
        // operatorName is already upper-cased, so equalsIgnoreCase is what lets "LOADTEMPLATE"
        // still match "LoadTemplate".
        if (!"LoadTemplate".equalsIgnoreCase( operatorName )
                && !"QueryDataMartFileMetadata".equalsIgnoreCase( operatorName ))
        {
            getupdatedobjsAdapter.setConnectionHandle( context.getConnectionHandle( ) );
        }

        getupdatedobjsAdapter.setOperation( operator );

        GetUpdatedObjectsResponse getUpdatedObjectsResponse = (GetUpdatedObjectsResponse) getupdatedobjsAdapter.executeGetUpdatedObject( );
        //set connectionHandle and transientDoc to response's GetUpdatedObjectResponse

        if (getUpdatedObjectsResponse != null)
        {
            String transientDoc = getUpdatedObjectsResponse
                    .getTransientDocument( );
            String connectionHandle = getUpdatedObjectsResponse
                    .getConnectionHandle( );

            // A returned connection handle and transient document are stored on the context
            // together, even when only one is non-null. Each non-null value is also copied onto
            // dest so the client receives it.
            if (connectionHandle != null || transientDoc != null)
            {
                context.setTransientDoc( transientDoc, connectionHandle );
                if (connectionHandle != null)
                    dest.setConnectionHandle( connectionHandle );
                if (transientDoc != null)
                    dest.setTransientDocument( transientDoc );
            }
        }
        // This runs even when the adapter returned null; copyResponse then returns without
        // changing dest.
        copyResponse( dest, getUpdatedObjectsResponse, getupdatedobjsAdapter
                .getOutputStream( ) );

    }

    /**
     * @param response
     *            GetUpdatedObjectsResponse
     * @param getUpdatedObjectsResponse
     *            GetUpdatedObjectsResponse
     * @param content
     *            ByteArrayOutputStream
     */
    private void copyResponse(
            GetUpdatedObjectsResponse response,
            GetUpdatedObjectsResponse getUpdatedObjectsResponse,
            ByteArrayOutputStream content )
    {
        if (getUpdatedObjectsResponse == null)
            return;
        Update[] destUpdates = response.getUpdate( );
        // startIndex is how many updates the response held before appending, so the new ones start
        // there. For example, 2 existing updates plus 3 returned ones puts the new updates at
        // indexes 2, 3 and 4.
        int startIndex = (destUpdates != null) ? destUpdates.length : 0;

        Update[] updates = getUpdatedObjectsResponse.getUpdate( );

        if (updates != null)
        {
            for (int i = 0; i < updates.length; ++i)
                appendUpdate( response, updates[i] );
        }
        if (content != null && updates != null && response.getUpdate( ) != null)
        {
            for (int index = 0; index < updates.length; index++)
            {
                // Each appended update that carries UpdateContent receives the whole captured
                // output, decoded as UTF-8. Updates without UpdateContent are left as they are.
                if (response.getUpdate( index + startIndex ) != null
                        && response.getUpdate( index + startIndex )
                                .getUpdateContent( ) != null)
                    try
                    {
                        response.getUpdate( index + startIndex )
                                .getUpdateContent( )
                                .setContent( content.toString( "utf-8" ) );
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
            }
        }

        // When both timeouts are present, the response keeps the smaller value; for example, a
        // returned "30" against an existing "60" sets "30". Both values must be decimal longs, or
        // parseLong throws NumberFormatException out of this method.
        String dest_timegap = getUpdatedObjectsResponse.getTimeoutValue( );
        String src_timegap = response.getTimeoutValue( );
        if (dest_timegap != null && src_timegap != null)
        {
            if (Long.parseLong( dest_timegap ) < Long.parseLong( src_timegap ))
            {
                response.setTimeoutValue( getUpdatedObjectsResponse
                        .getTimeoutValue( ) );
            }
        }

    }

    /**
     * @param response
     *            GetUpdatedObjectsResponse
     * @param u
     *            Update
     */
    protected void appendUpdate( GetUpdatedObjectsResponse response, Update u )
    {
        // Copies the existing array into one a slot longer, with u at the end, so [a, b] becomes
        // [a, b, u]. A null or empty array becomes [u].
        Update[] us = response.getUpdate( );
        if (us == null || us.length == 0)
        {
            Update[] us1 = new Update[1];
            us1[0] = u;
            response.setUpdate( us1 );
        }
        else
        {
            Update[] us1 = new Update[us.length + 1];
            for (int i = 0; i < us.length; ++i)
                us1[i] = us[i];
            us1[us.length] = u;
            response.setUpdate( us1 );
        }
    }

}
