/*
 * Base for AJAX operation handlers that answer one HTTP request with a JSON reply. processRequest
 * stores the servlet request and response in fields, wraps the request, reads the locale
 * parameter, then calls the subclass's getResult and sends what it returns. Subclasses build typed
 * request beans through getRequest, which parses and checks the data parameter, applies the
 * subclass's getFilters override, and records any resultDef that getResultSetDef later returns. A
 * RemoteException or ACException thrown by getResult becomes a ServerException, which is sent as a
 * JSON object under the key exception, so both exception types still end in a JSON reply.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.ajax.IOperationHandler;
import com.obvivio.ac.common.EndPointInfo;
import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.exception.ServerException;
import com.obvivio.ac.schema.FilterableSecuredRequest;
import com.obvivio.ac.schema.Request;
import com.obvivio.ac.schema.Result;
import com.obvivio.ac.util.Utility;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertyFilter;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractHandler implements IOperationHandler {
    public static final String CONTENT_TYPE = "text/javascript;charset=utf-8";
    
    private static final String PARAM_LOCALE = "locale";
    private static final String PARAM_DATA = "data";
    private static final String PARAM_RESULTDEF = "resultDef";
    
    /**
     * Request keys, in lower case, that never become filters; excludeFromFilter lowercases a key
     * before looking it up, so authToken and AuthToken are both skipped.
     */
    private static final List<String> FILTER_EXCLUDED = 
       Arrays.asList("authtoken", "pagesize", "page", "fetchhandle", "fetchdirection",
                             "fetchsize", "isexternalsecurity");
    
    /**
     * These fields hold the state of the request passed to the latest processRequest call;
     * getRequest, getResultSetDef, sendResponse and the request accessors all read them, so they
     * only work after processRequest has stored them.
     */
    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    /**
     * Stays null until createRequestClass sees a non-empty resultDef parameter; getResultSetDef
     * then returns its entries as column names.
     */
    private JSONArray resultDef = null;
    private HttpWrapper httpWrapper;
    /**
     * Parsed from the locale parameter in processRequest and copied onto each request bean built
     * by createRequestClass when it is non-null; subclasses also pass it to adapters and to
     * ACException.
     */
    public Locale locale = null;
    
    @Override
    public void processRequest(HttpServletRequest httpServletRequest, 
                               HttpServletResponse httpServletResponse) 
    {
        this.httpServletRequest = httpServletRequest;
        this.httpServletResponse = httpServletResponse;     
        try
        {
        	// The wrapper must exist before getResult runs, because getRequest and
        	// processDataParameter call it for parameter reads and checks.
        	this.httpWrapper = new HttpWrapper(this.httpServletRequest);
            locale = Utility.parseStandardLocale(httpWrapper.getParameter(PARAM_LOCALE, false));
            httpWrapper.setLocale(locale);
            // getResult is the subclass hook; the JSON it returns is written as the reply, and its
            // two checked exceptions fall into the handlers below.
            sendResponse(getResult());
        }
        catch (RemoteException e) {
            // AxisFault.makeFault gives an AxisFault view of the RemoteException, whose fault
            // string and code are read next and whose detail elements checkException parses.
            AxisFault fault = AxisFault.makeFault(e); 
            String errorMessage = fault.getFaultString();
            QName faultCode = fault.getFaultCode();
            // This branch has an empty body, so it changes nothing; every fault gets the reply
            // below.
            if(!errorMessage.equals(Constants.CONN_ERROR) &&
                    !errorMessage.equals(Constants.CONN_RESET) && 
                    Constants.HTTP_ERROR.equals(faultCode.getLocalPart()))
            {
            }
            // Every fault code, Server, Client or any other, gets a JSON exception reply.
            ServerException se = this.checkException(fault);
            JSON jsonException = JSONSerializer.toJSON(se);
            JSONObject jsonData = new JSONObject();
            jsonData.put(Constants.EXCEPTION, jsonException);
            sendResponse(jsonData);  
        } catch (ACException e) {
            // Application errors skip fault parsing and are wrapped directly, but the reply has
            // the same shape: an object whose exception key holds the serialized ServerException.
            JSON jsonException = JSONSerializer.toJSON( new ServerException(e));
            JSONObject jsonData = new JSONObject();
            jsonData.put(Constants.EXCEPTION, jsonException);
            sendResponse(jsonData);
        }    
    }

    /**
     * Builds a ServerException from a SOAP fault out of an error code, a message and parameters.
     * The code comes from a detail element whose tag contains ErrorCode, and the message and
     * parameters come from one whose tag contains Description. With no Description element, the
     * fault string becomes the only parameter, and code and message stay empty strings.
     */
    public ServerException checkException(AxisFault fault) {
        String m = AbstractHandler.Constants.EMPTY_STRING;
        String ms = AbstractHandler.Constants.EMPTY_STRING;
        List<String> ps = new ArrayList<String>();

        Element[] elem = fault.getFaultDetails();
        Element elemDesc = null;
        String errorMessage = fault.getFaultString();
        QName faultCode = fault.getFaultCode();
        // Tag names are matched by substring, so any prefix or suffix is accepted; when several
        // elements match, the last one seen wins.
        for (int i = 0; i < elem.length; i++) {
            Element e = elem[i];
            String n = e.getTagName();
            if (n.indexOf("Description") != -1){
                elemDesc = e;
            }
            else if (n.indexOf("ErrorCode") != -1) {
                // The error code is the text of the element's first child node.
                m = e.getFirstChild().getNodeValue();
            }
        }
        
        // get message and parameters from the fault details
        if (elemDesc != null) {
            String ns = elemDesc.getNamespaceURI();
            NodeList nodes = elemDesc.getElementsByTagNameNS(ns, "Message");
            // The message stays empty unless the first Message element exists and has a child
            // node.
            if(nodes.getLength() > 0 && nodes.item(0) != null && nodes.item(0).getFirstChild() != null)
            	ms = nodes.item(0).getFirstChild().getNodeValue();            

            String p = "Parameter";
            // Reads Parameter1 through Parameter9 in order. A missing ParameterN is skipped and
            // the loop goes on, but a present ParameterN with no child node ends it. For example,
            // Parameter1 and Parameter2 with text and an empty Parameter3 give two parameters, and
            // Parameter4 is never read.
            for (int i = 1; i < 10; ++i) {
                nodes = elemDesc.getElementsByTagNameNS(ns, p + i);
                if (nodes==null)
                    break;
                if(nodes.getLength() > 0 && nodes.item(0) != null){
	                	 Node nd = nodes.item(0).getFirstChild();
	                	 if(nd == null)
	                		break;
	                	 else 
	                		ps.add(nd.getNodeValue());
                }
            }

        }
        //all others exception which dont match the above
        else if(errorMessage != null)
        {
        	// Example: the fault string (0)null, compared ignoring case, with fault code local
        	// part HTTP is replaced by the readable connection message, so ps holds just that
        	// message; any other fault string is added unchanged.
        	if(Constants.CONN_NULL.equalsIgnoreCase(errorMessage) && 
        			Constants.HTTP_ERROR.equals(faultCode.getLocalPart()))
        	{
        		errorMessage = Constants.CONN_ERROR_MSG;
        	}
        	
        	ps.add(errorMessage);
        }

        return new ServerException(m, ms, ps);
        
    }
    
    /**
     * The default returns null, so filterable request beans built by handlers that don't override
     * it get null filters; GetUsers and GetUserGroups override it to map their data keys to filter
     * names.
     */
    public HashMap<String, Object> getFilters(JSONObject params) 
    { 
        return null; 
    }
    
    /**
     * Subclass hook called once per processRequest; it produces the JSON body of a successful
     * reply.
     */
    public abstract JSON getResult() throws ACException, RemoteException;

    /**
     * Each call parses the data parameter again and reruns its checks, so subclasses that call
     * this once per row repeat that work for every row.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Request> T getRequest(Class<T> reqClass) throws ACException {
        JSONObject data = processDataParameter();
        String resultDef = httpWrapper.getParameter(PARAM_RESULTDEF);
        return createRequestClass(reqClass, data, resultDef);
    }
    
    protected <T extends Request> T createRequestClass(Class<T> reqClass, 
                   JSONObject data, String resultDef)
    {   
        // json-lib copies the data object's properties by name onto a new instance of reqClass.
        Request request = (Request)JSONObject.toBean(data, reqClass); 

        // getFilters is called on this handler, so a subclass override decides which data keys
        // become filters.
        if (request instanceof FilterableSecuredRequest) { 
            HashMap<String, Object> filters = getFilters(data);
            ((FilterableSecuredRequest)request).setFilters(filters);
        }               
        // Only a non-empty resultDef replaces the stored array; an absent or empty one leaves any
        // earlier value in place, and getResultSetDef keeps returning it.
        if (resultDef != null && !resultDef.isEmpty()) 
            this.resultDef = JSONArray.fromObject(resultDef);
        if (locale != null) {
            request.setLocale(locale);
        }        
        // User agent, client address and login end point come from the servlet request,
        // overwriting whatever toBean set from the data parameter.
        request.setUserAgent(Utility.getUserAgent(this.httpServletRequest));        
        request.setClientIp(Utility.getClientAddress(this.httpServletRequest));
        EndPointInfo endPointInfo = Utility.getLoginEndPoint(httpServletRequest);
        // Server URL and volume are set only when a login end point is found; otherwise the bean
        // keeps what toBean gave it.
        if (endPointInfo != null) {
            request.setServerURL(endPointInfo.getServerURL());
            request.setVolume(endPointInfo.getVolume());
        }        
        return (T)request;    
    }
    
    protected boolean excludeFromFilter(String parameter) {
        return FILTER_EXCLUDED.contains(parameter.toLowerCase());
    }
    
    @SuppressWarnings("rawtypes")
    public JSONObject processDataParameter() throws ACException
    {
       //Data param is JSON object which contains each parameter has a unique column name with value
       JSONObject encData = JSONObject.fromObject(httpServletRequest.getParameter(PARAM_DATA));
       // The data parameter is read from the raw servlet request, and every key is passed with its
       // value's string form to the wrapper's checkXSS before the object is returned.
       Iterator entries = encData.keys();
       String name = null;
       while(entries.hasNext())
       {
           name = (String)entries.next();
           this.httpWrapper.checkXSS(name, encData.get(name).toString(), true);
       } 
       return encData;
    }
    
    public String[] getResultSetDef() 
    {
        // Returns null when no resultDef was supplied, and the select adapters then receive null
        // as the column list.
        if (resultDef != null) {
            String[] def = new String[resultDef.size()];
            resultDef.toArray(def);
            return def;
        }
        return null;
    }
    
    public void sendResponse(JSON jsonData) {
        Utility.sendJSONResponse(httpServletResponse, jsonData);
    }
    
    /**
     * Gets response code and message from an operation result, serialize them to json.
     */
    protected JSONObject getJsonFromResult(Result operationResult){
        Integer responseCode = operationResult.getResponseCode();
        String responseMsg = operationResult.getResponseMessage();
        JSONObject resultObj = new JSONObject();
        resultObj.put("responseCode", responseCode);
        resultObj.put("responseMessage", responseMsg);
        return resultObj;
    }
    
    /**
     * In json-lib, a property filter that returns true drops the property, so this config keeps
     * only the listed names; names id and name serialize just those two properties.
     */
    protected JsonConfig getJSONConfig(final String[] names){  
        JsonConfig config = new JsonConfig();
        config.setJsonPropertyFilter(new PropertyFilter(){  
            @Override
            public boolean apply(Object source, String name, Object value) {  
                for(int i = 0; i < names.length; i++)
                    if(names[i].equals(name)){  
                        return false;  
                    }  
                return true;  
            } 
        });  
        return config;
    }
    
    public final ServletContext getServletContext(){
        // getSession() without an argument creates a session when none exists, unlike
        // invalidateSession, which passes false and does nothing when there is none.
        return httpServletRequest.getSession().getServletContext();
    }
        
    public void invalidateSession(){
        HttpSession session = this.httpServletRequest.getSession(false);
        if(session != null)
            session.invalidate();
    }


    public int getPortNumber(){
        return this.httpServletRequest.getServerPort();
    }
    
    public String getHostName(){
        return this.httpServletRequest.getServerName();
    }
    
    public String getContextPath(){
        return this.httpServletRequest.getContextPath();
    }
    
    public HttpServletRequest getHttpServletRequest(){
        return this.httpServletRequest;
    }
    
    /**
     * Fault strings and codes compared in processRequest and checkException; CONN_ERROR and
     * CONN_RESET must equal the fault string exactly, while CONN_NULL is compared ignoring case.
     */
    protected static final class Constants {
        public final static String CONN_NULL = "(0)null";
        public final static String HTTP_ERROR = "HTTP";
        public final static String CONN_ERROR = "java.net.ConnectException: Connection refused: connect";
        public final static String CONN_RESET = "java.net.SocketException: Connection reset";
        public final static String CONN_ERROR_MSG = "Check your connection.  It maybe "
                      + "caused by connection error and cannot connect to server.";
        public final static String EXCEPTION = "exception";
        public final static String AXIS_SERVER = "Server";
        public final static String AXIS_CLIENT = "Client";
        public final static String EMPTY_STRING = "";
    }
}
