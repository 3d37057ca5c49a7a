/*
 * Base for adapters that carry out one repository or report-service call. A subclass supplies
 * invokeService, and executeInternal runs it inside a retry loop. On each pass that loop looks up
 * the iPortal session and decides between a local, non-enterprise path and the enterprise path.
 * The enterprise path picks a server URL, gets a proxy, sets the SOAP headers and then invokes the
 * subclass. Connection-level RemoteExceptions mark the server as failed and are retried up to the
 * configured maximum. The proxy is returned to the pool after every attempt. execute turns
 * failures into logged error objects and returns null, while executeWebService rethrows them as
 * AxisFaults.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.activeportal.mds.Manager;
import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.HttpRequest;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.web.proxy.idapi.ActuateAPIEx;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

public abstract class IPortalBaseAdapter extends AcBaseAdapter 
{
    /**
     * The logger is named after AcBaseAdapter, so messages from every subclass share that logger.
     */
    private static Logger logger = Logger.getLogger(AcBaseAdapter.class.getName());

    /**
     * Set by initProxy on each enterprise attempt and reset to null in executeInternal's finally
     * block, so it is only valid while invokeService runs.
     */
    protected IdapiProxy proxy;
    /**
     * Replaced by initiPortalSession at the start of every attempt; when it is null, the
     * enterprise path is taken.
     */
    protected iPortalSession portalSession = null;
    protected AcRequestHandlerBean m_requestHandler;
    
    protected String fileType = null;
    
    /**
     * Runs the actual call. On the enterprise path, proxy and its SOAP headers are already set up
     * when this is called.
     */
    protected abstract Object invokeService() throws RemoteException;

    public void setiPortalSession( iPortalSession portalSession )
    {
        this.portalSession = portalSession;
    }

    public iPortalSession getiPortalSession()
    {
        return portalSession;
    }

    // Wraps an Exception into an AxisFault so that it can be rethrown as a
    // RemoteException.
    protected AxisFault constructAxisFault( Exception e, String methodName )
    {
        String errMsg = e.getLocalizedMessage();
        AxisFault axisFault = null;
        /*
         * An ActuReportServiceException may already carry an AxisFault; reuse it.
         */
        if (e instanceof ActuReportServiceException)
        {
            axisFault = ((ActuReportServiceException) e).getAxisFault();
        }
        /* If not an AxisFault, we construct a new one. */
        if (axisFault == null)
        {
            // Example: for methodName "getParameterPickList" the fault code becomes
            // "ActuateSoapBindingImpl.getParameterPickList( )". The fault string is the
            // JREMException cause's message if there is one, else the exception's toString.
            axisFault = new AxisFault();
            Throwable t = e.getCause();
            if (t != null && t instanceof JREMException)
            {
                errMsg = t.getLocalizedMessage();
            }
            else
            {
                errMsg = e.toString();
            }
            axisFault
                .setFaultCode(new QName( "ActuateSoapBindingImpl." + methodName
                    + "( )"));
            axisFault.setFaultString(errMsg);
        }
        return axisFault;
    }

    /**
     * RemoteExceptions pass through unchanged. Any other exception is wrapped with the method name
     * "WebService", so callers only ever see RemoteException.
     */
    public Object executeWebService() throws RemoteException
    {
        Object object = null;
        try
        {
            object = executeInternal();
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            AxisFault axisFault = constructAxisFault( e, "WebService" );
            throw axisFault;
        }
        return object;
    }

    /**
     * Returns null without throwing when no server URL can be chosen, leaving m_errorObj set to
     * CLUSTER_OFFLINE; callers must check m_errorObj and not only the result.
     */
    protected Object executeInternal() throws Exception
    {
        m_errorObj = null;
        Object object = null;

        boolean serviceConnectionFailed = false;
        // Counts connection failures across passes of the loop; it is never reset inside the loop.
        int retryCount = 0;

        Manager reportServer = Manager.getInstance();
        String clusterURLs = m_requestHandler.getGenericParameter("serverurl", null);
        String serverURL = clusterURLs;
        // One request ID is taken before the loop, so every retry of this call logs and sends the
        // same ID.
        String reqId = HttpRequest.getInstanceCount();
        do
        {
            serviceConnectionFailed = false;
            // Done inside the loop, so each retry re-reads the session instead of reusing the one
            // from the failed attempt.
            initiPortalSession(); // Look up the iPortal session for this request
            try 
            {
                if ( portalSession != null && !portalSession.isEnterprise() ) 
                {
                    object = invokeService();
                }
                else
                {
                // Recomputed on each pass after setFailure has recorded earlier failures, so a
                // retry asks for the URL again.
                serverURL = StaticFuncs.getMDSUrlWithReq(clusterURLs, m_requestHandler.getRequest());
                // if server is off
                if(null == serverURL)
                {
                    m_errorObj = new MessageItem();
                    m_errorObj.setKey("CLUSTER_OFFLINE");
                    m_errorObj.setMessage("Server unavailable");
                    m_errorObj.addArgument(clusterURLs);
                    return null;
                }
                initProxy( serverURL );
                setCommonSoapHeaderParameter();
                //Print the timestamp for request submits
                StaticFuncs.info("Submitting request: " 
                            + this.getClass().getName()
                            + " RequestID="
                            + reqId);
                // The request ID is stored on the proxy's API object, which is pooled, so it has
                // to be set for each call just like the other headers.
                proxy.getActuateAPI().setRequestID( reqId );
                
                    object = invokeService();
                    // A call that returns normally clears the failure mark for this server URL.
                    reportServer.setFailure( serverURL, false );
                }
            }
            catch (RemoteException re)
            {
                AxisFault soapFault = AxisFault.makeFault( re );
                String soapFaultMessage = soapFault.getFaultString();
                QName soapFaultCode = soapFault.getFaultCode();
                // Only a refused connection, a reset connection or a fault code whose local part
                // is "HTTP" counts as a connection failure; any other RemoteException is rethrown
                // at once without retrying.
                if (soapFaultMessage.equals( "java.net.ConnectException: Connection refused: connect" )
                        || soapFaultMessage.equals( "java.net.SocketException: Connection reset" )
                        || "HTTP".equals( soapFaultCode.getLocalPart() ))
                {
                    reportServer.setFailure(serverURL, true);
                    // With a maximum retry of 2, the first and second failures set the retry flag
                    // (retryCount 0 and 1), and the third finds retryCount 2, not below 2, so it
                    // rethrows. That gives at most three attempts.
                    serviceConnectionFailed = (retryCount < StaticFuncs.getMaximumRetry())?true:false;
                    retryCount++;
                }
                
                if (serviceConnectionFailed)
                {
                    // continue jumps to the while test, which is true here, so the loop starts a
                    // new attempt.
                    continue;
                }
                else
                {
                    throw re;
                }
            }
            catch (NullPointerException npe)
            {
                throw npe;
            }
            catch (Exception e)
            {
                throw e;
            }
            finally
            {
                // Every proxy, including one obtained from the portal session, goes back to the
                // shared pool, and the field is cleared so the next attempt starts without one.
                if (proxy != null)
                {
                    IdapiProxyPool.getInstance().releaseProxyObject(proxy);
                    proxy = null;
                }
            }
        } while (serviceConnectionFailed);

        return object;
    }
    
    /**
     * Never throws: on failure it logs, fills the error object through generateErrorObject or
     * generateCommonErrorObj, and returns null.
     */
    public Object execute()
    {
    	m_errorObj = null;
        Object object = null;
    	String reqId = HttpRequest.getInstanceCount();
        // Start time in milliseconds, used only to report the wait period when a SOAP fault is
        // logged.
        long time1 = Calendar.getInstance().getTimeInMillis();
        try
        {
            object = executeInternal();
        }
        
        catch (RemoteException re)
        {
        	
           	long time2 = Calendar.getInstance().getTimeInMillis();
           	 
			// makeFault turns any RemoteException into an AxisFault, so its full dump can be
			// logged and used to build the error object.
			AxisFault soapFault = AxisFault.makeFault(re);
			String errMsg = soapFault.dumpToString();
		
			generateErrorObject(soapFault);
			String error = "Proxy failed, Soap fault"
				+ System.getProperty("line.separator")
				+ "RequestID="
				+ reqId
				+ System.getProperty("line.separator")
				+ "start time="
				+ time1
				+ " end time="
				+ time2
				+ " wait period (ms)="
				+ (time2-time1)
				+ System.getProperty("line.separator")								
				+ errMsg;   	    				
			
			StaticFuncs.error(this.getClass().getName(),error);
			logger.severe(error);
        }
        catch(NullPointerException npe)
        {
			String error = "Proxy failed"
				+ System.getProperty("line.separator")
				+ "RequestID="
				+ reqId
				+ System.getProperty("line.separator")
				+ "Please check your serverURL & targetVolume";
			
			logger.severe(error);
			StaticFuncs.error(this.getClass().getName(),error);
			// Null-pointer failures are reported under the generic adapter error key together with
			// the exception message.
			generateCommonErrorObj( npe, "ERROR_UNKNOWNERROR_ADAPTER" , npe.getLocalizedMessage() );
        }
        catch (Exception e)
        {
            String error = "Proxy failed, java internal exceptions RequestID=" + reqId;
            StaticFuncs.error(this.getClass().getName(),error);
            generateCommonErrorObj( e, "ERROR_UNKNOWNERROR_ADAPTER" , e.getLocalizedMessage() );
        }
        return object;
    }

    /**
     * A proxy from the portal session is preferred; the shared pool is used only when there is no
     * session.
     */
    public void initProxy( String serverURL ) throws ServiceException,
            MalformedURLException
    {    
        if (portalSession != null)
        {
           proxy = portalSession.getProxy(serverURL);
        }
        else
        {
        proxy = (IdapiProxy)IdapiProxyPool.getInstance().getProxyObject(serverURL);
        }
    }
    
    /**
     * Looks the session up by the iportalid held in the user info bean; portalSession may come
     * back null, which executeInternal treats as the enterprise path.
     */
    public void initiPortalSession()
    {
        // Without a request handler there is no session to look up.
        if (m_requestHandler == null)
        {
        	return;
        }
        String iportalid = m_requestHandler.getUserInfoBeanFromSession().getIportalid();
        portalSession = IPortalAuth.getiPortalSessionFromID(new HttpRequestParamHandler(
                m_requestHandler), iportalid);
    }

    /**
     * We should set these soap header parameter for each call, since as an
     * attribute of proxy, the value is not reset automatically.
     * 
     */
    void setCommonSoapHeaderParameter()
    {
        String authid = null;
        if( portalSession != null )
        {
            authid = portalSession.getAuthId();
        }
        // The request parameter "authid" is used only when the session has no auth ID or there is
        // no session.
        if( authid == null )
        {
            authid = m_requestHandler.getGenericParameter("authid", null);    
        }
        ActuateAPIEx actuateAPI = proxy.getActuateAPI();
        actuateAPI.setAuthId(authid);
        String connectionHandle = null;
        // When ignoreConnectionHandle is set, the handle stays null and is still written below,
        // which clears any value left on the pooled proxy.
        if(!ignoreConnectionHandle)    
         {    
            if(m_connectionHandle != null && m_connectionHandle.trim().length() != 0)
            {
                // A stored handle is trimmed and used only if it is non-blank; otherwise the
                // "connectionHandle" request parameter is used, which may also be null.
                connectionHandle = m_connectionHandle.trim();
            }
            else
            {
                connectionHandle = m_requestHandler.getGenericParameter("connectionHandle", null);
            }
         }
        actuateAPI.setConnectionHandle(connectionHandle);
        if( volume != null )
        {
            actuateAPI.setTargetVolume( volume );
        }
        if( fileType != null )
            actuateAPI.setFileType( fileType );
        // The locale is always taken from the request handler, whatever values the other headers
        // ended up with.
        actuateAPI.setLocale( m_requestHandler.getJavaLocaleId() );
    }
    
    /**
     * The handler is stored here even when it is null, but it is passed to the parent class only
     * when it is non-null.
     */
    public void setParameterHandler( AcRequestHandlerBean requestHandler )
    {
        this.m_requestHandler = requestHandler;
        
        if( requestHandler != null)
            super.setParameterHandler(requestHandler);
    }
    
    public void setFileType( String fileType )
    {
        this.fileType = fileType;
    }
    
    public String getFileType()
    {
        return fileType;
    }
}
