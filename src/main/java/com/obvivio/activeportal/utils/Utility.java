/*
 * Static helpers for the portal's web tier. They cover path and size utilities, Base64
 * round-tripping of serialized objects through HTML, redirects, remembering the requested URL,
 * error-page dispatch, an XML login reply and a lockout check. Both processRedirect overloads
 * share doSendRedirect when client-side redirect is off. loadErrorPage hands a MessageItem to the
 * included JSP through the "__ERROR__MESSAGE" request attribute. isLockout builds on
 * getSystemMDSInfo, which returns null when the server cannot be reached. The class keeps no state
 * of its own; everything passes through the request, session, response or user beans.
 */
package com.obvivio.activeportal.utils;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.dstruct.ErrorObject;
import com.obvivio.reportcast.exceptions.AuthenticationException;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.common.encryption.Base64Encode;
import com.obvivio.reportcast.utils.ParamHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.UserMap;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.GetSystemMDSInfo;
import com.obvivio.schemas.GetSystemMDSInfoResponse;
import com.obvivio.web.proxy.idapi.ActuateAPIEx;
import com.obvivio.web.proxy.idapi.ActuateAPILocatorEx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;

public class Utility {

	/**
	 * Returns the text after the last dot, or an empty string when path is null, has no dot or
	 * ends with a dot; "report.rptdesign" gives "rptdesign" and "a/b." gives "". Dots in directory
	 * names count too, so "dir.v1/file" yields "v1/file".
	 */
	public static String getExtensionFromPath(String path)
	{
		if(path != null){
			int lastIdx = path.lastIndexOf(".");
			if( lastIdx > -1 && lastIdx + 1 < path.length() )
			{
				return path.substring(lastIdx + 1);
			}
		}
		return "";
	}

	/**
	 * Measures an object by the length of its Java serialization, stream header included, not its
	 * memory footprint. Null, a non-serializable object or any other failure yields 0, because the
	 * Throwable is swallowed and b stays null.
	 */
	public static int getSize(Object data)
	{
		if(null == data)
		{
			return 0;
		}
		byte[] b = null;
		try
		{
			ByteArrayOutputStream baos = null;
			ObjectOutputStream os = null;
			baos = new ByteArrayOutputStream();
			os = new ObjectOutputStream(baos); 
			os.writeObject(data);
			os.flush();
			b = baos.toByteArray();
		}
		catch(Throwable e)
		{
		}
		return b!=null ? b.length : 0;
	}
	
	 /**
	  * Serializes obj, Base64-encodes the bytes and HTML-encodes that text so it can sit inside a
	  * page. A non-serializable obj raises an IOException from writeObject.
	  */
	 public static String serializeForHtml(Object obj) throws IOException {
		 
		 ByteArrayOutputStream inMemoryOut = new ByteArrayOutputStream();
		 ObjectOutputStream objectOut = new ObjectOutputStream(inMemoryOut);
		 objectOut.writeObject(obj);
		 byte[] toSerialie = inMemoryOut.toByteArray();
		 String encoded = Base64Encode.encode(toSerialie);
		 String htmlEncoded = StaticFuncs.htmlEncode(encoded);
		 
		 return htmlEncoded;
	 }
	 
	 /**
	  * Decodes the Base64 text into bytes and reads a single object from them; a class refused by
	  * the override below surfaces as InvalidClassException.
	  */
	 public static Object deserializeFromHtml(String htmlEncoded) throws IOException,ClassNotFoundException {
	     byte[] base = Base64Encode.decode(htmlEncoded);
		 ByteArrayInputStream baseIn = new ByteArrayInputStream(base);
		 // only the portal's own and the JDK's java.* classes come back from a page
		 ObjectInputStream objectIn = new ObjectInputStream(baseIn) {
			 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				 // Strips leading array brackets and the object-array marker, so
				 // "[[Ljava.lang.String;" becomes "java.lang.String;" and is checked against the
				 // prefixes. Primitive arrays such as "[I" reduce to the one-letter "I" and pass
				 // through the length test.
				 String name = desc.getName().replaceFirst("^\\[+L?", "");
				 if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("com.obvivio."))
					 throw new InvalidClassException(desc.getName(), "not deserialized from a page");
				 // Names that are let through still go to the default lookup, which can throw
				 // ClassNotFoundException.
				 return super.resolveClass(desc);
			 }
		 };
		 return objectIn.readObject();
		 
	 }
	 
	 /**
	  * Redirects to redirectPath. When client-side redirect is enabled, the
	  * path and parameters are stored as request attributes and the
	  * processredirect jsp page is included; otherwise a server-side redirect
	  * is sent.
	  * 
	  * @param pageContext
	  * @param redirectPath
	  * @param redirectParams String the request query string
	  * @throws ServletException
	  * @throws IOException
	  */
	 public static void processRedirect(PageContext pageContext, String redirectPath, String redirectParams)
		throws ServletException, IOException {
		 if ( ApplicationConfig.getEnableClientSideRedirect() ) {
			pageContext.getRequest().setAttribute("redirectPath", redirectPath);
			// Blank parameters are not stored, so the JSP sees the redirectParams attribute as
			// absent rather than empty.
			if ( redirectParams != null && redirectParams.trim().length() > 0 ) {
			 	pageContext.getRequest().setAttribute("redirectParams", redirectParams);
			}
			pageContext.include("/iportal/activePortal/private/common/processredirect.jsp");
		 } else {
			 doSendRedirect((HttpServletRequest)pageContext.getRequest(), (HttpServletResponse)pageContext.getResponse(), redirectPath, redirectParams);
		 }
	 }			
	
	/**
	 * Redirects to redirectPath. When client-side redirect is enabled, the
	 * path and parameters are stored as request attributes and the
	 * processredirect jsp page is included; otherwise a server-side redirect
	 * is sent.
	 * 
	 * @param servletContext
	 * @param servletRequest
	 * @param servletResponse
	 * @param redirectPath
	 * @param redirectParams String the request query string
	 * @throws ServletException
	 * @throws IOException
	 */
	public static void processRedirect(ServletContext servletContext, HttpServletRequest servletRequest,HttpServletResponse servletResponse, 
			                           String redirectPath, String redirectParams)
	    throws ServletException, IOException {
		if ( ApplicationConfig.getEnableClientSideRedirect() ) {
			servletRequest.setAttribute("redirectPath", redirectPath);
			if ( redirectParams != null && redirectParams.trim().length() > 0 ) {
			 	servletRequest.setAttribute("redirectParams", redirectParams);
			}
			// Set before the include because an included resource cannot change the response
			// content type.
			servletResponse.setContentType("text/html");
			RequestDispatcher dispatcher = servletContext.getRequestDispatcher("/iportal/activePortal/private/common/processredirect.jsp");
			dispatcher.include(servletRequest, servletResponse);
		} else {
			 doSendRedirect(servletRequest, servletResponse, redirectPath, redirectParams);
		 } 
	}			
	/**
	 * @param request
	 * @param response
	 * @param redirectPath String the target url
	 * @param redirectParams String the request query string
	 * @throws IOException
	 */
	private static void doSendRedirect(HttpServletRequest request, HttpServletResponse response, String redirectPath, String redirectParams) throws IOException {
	    // A null redirectParams carries over the current request's parameters, rebuilt by
	    // ParamHandlerBean. An empty or blank string instead adds no query at all.
	    String realRedirectPath = redirectParams;
	    String targetURL = null;
		// The context path is prefixed, so redirectPath is taken as context-relative. encodeURL
		// may add a session id when the session is not tracked by cookie.
		targetURL = request.getContextPath() + response.encodeURL(redirectPath);
		if (realRedirectPath == null) {
		  ParamHandlerBean paramBean = new ParamHandlerBean();
		  paramBean.setRequest(request);
		  realRedirectPath = paramBean.createQueryString(null, "");
		}
		// There are three cases. A path ending in "?" gets the query appended directly, and a path
		// without "?" gets "?" plus the query. A path that already has a query keeps it and the
		// parameters are not added, so "/x.do?a=1" with "b=2" redirects to "/ctx/x.do?a=1".
		if (targetURL.endsWith("?")) {
		  if (realRedirectPath != null && realRedirectPath.trim().length() > 0) {
		    targetURL += realRedirectPath;
		  }
		} else if (targetURL.indexOf('?') == -1 && realRedirectPath != null && realRedirectPath.trim().length() > 0) {
		  targetURL += "?" + realRedirectPath;
		}
		response.sendRedirect(targetURL);
	}

	/**
	 * Stores the current URI plus its query string, minus any loadtab parameter, under "targeturl"
	 * in both the request and the session, so this request and later ones in the session can read
	 * it.
	 */
	public static void saveOriginalURL( HttpServletRequest request ){
		ParamHandlerBean phb = new ParamHandlerBean();
		phb.setRequest(request);
		StringBuffer url = new StringBuffer( request.getRequestURI() );
		Vector<String> excludes = new Vector<String>();
		excludes.addElement( "loadtab" );
		url.append( phb.createQueryString( excludes ) );
		request.setAttribute( "targeturl", url.toString() );
		HttpSession session = request.getSession();
		session.setAttribute( "targeturl", url.toString() );
	}

	/**
	 * Copies the userid request parameter into the session's user bean as its default user name;
	 * the response is not used, and a missing userid leaves the bean unchanged.
	 */
	public static void saveUserIdOnCookie( AcRequestHandlerBean requestHandler, HttpServletResponse response )
	{
		UserInfoBean userBean = requestHandler.getUserInfoBeanFromSession();
		String userName = requestHandler.getGenericParameter("userid", null);
		if( userName != null )
		{
			userBean.setDefaultUserName( userName );
		}
	}
	
    /**
     * Appends this user's common configuration parameters as a query string. When none come back,
     * the forward is the bare pagePath. pagePath should carry no query of its own, since another
     * "?" would be added.
     */
    public static ActionForward createActionForward(UserInfoBean userBean, String pagePath)
    {
        StringBuffer pageUrl = new StringBuffer(pagePath);
        StringBuffer param = com.obvivio.iportal.utils.Utility.getCommonConfigureParam(userBean);
        if( null != param && param.length() > 0 )
        {
            pageUrl.append("?").append(param);
        }
        return new ActionForward(pageUrl.toString());
    }
    
    /**
     * Resolves the file type through StaticFuncs, passing the server URL, volume, auth id and
     * locale from userMap, or nulls when userMap is null. Authentication and remote failures yield
     * null. The result, null included, is also stored on userMap.
     */
    public static String getFileType(HttpServletRequest request, UserMap userMap, String newFileName, String fileName, final ParamHandlerBean phb){
		String fileType = null;
		String serverUrl = null;
		String volume = null;
		String authId = null;
		AcLocale locale = null;
		if(userMap != null){
			serverUrl = userMap.getServerURL();
			volume = userMap.getVolume();
			authId = userMap.getAuthID();
			locale = userMap.getLocale();
		}
		try {
			fileType = StaticFuncs.checkAndGetFileType(phb.getFileType(), fileName, newFileName, serverUrl, volume, authId, locale, request);
		} catch (AuthenticationException e) {
			fileType = null;
		} catch (RemoteException e) {
			fileType = null;
		}
		if(userMap != null){
			userMap.setFileType(fileType);
		}
		return fileType;
	}
    
	/**
	 * Writes a no-cache XML reply with a Message, a Status and one Param per "name=value" entry,
	 * split at the first "=". "lang=en=US" gives id "lang" and value "en=US", while entries
	 * without "=" or starting with "=" are skipped. An IOException ends the write silently.
	 */
	public static void printInfo2Response(ArrayList<String> logParamsList, HttpServletResponse response, String exceptMsg, String exceptCid){
		try {
			response.setCharacterEncoding("utf-8");
			response.setContentType("text/xml");
			response.setStatus(200);
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache"); 
			response.setDateHeader("Expires", 0); 
			ServletOutputStream os = response.getOutputStream();
			StringBuffer logInfoBuffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			logInfoBuffer.append("<IPortalLoginResponse xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
			// A null message becomes an empty Message element rather than the text "null".
			if (exceptMsg == null)
				exceptMsg = "";
			logInfoBuffer.append("<Message>" + StringEscapeUtils.escapeXml(exceptMsg) + "</Message>");
			logInfoBuffer.append("<Status>" + exceptCid + "</Status>");
			if(logParamsList != null){
				int parSize = logParamsList.size();
				for(int i=0; i< parSize; i++){
					String tempParStr = logParamsList.get(i);
					int dIndex = tempParStr.indexOf("=");
					if(dIndex > 0){
						String parId = tempParStr.substring(0, dIndex);
						String parNodeVal = tempParStr.substring(dIndex+1);
						logInfoBuffer.append("<Param id=\"" + StringEscapeUtils.escapeXml(parId) + "\">" + StringEscapeUtils.escapeXml(parNodeVal) + "</Param>");
					}
				}
			}
			logInfoBuffer.append("</IPortalLoginResponse>");
			os.write(logInfoBuffer.toString().getBytes("utf-8"));
			os.flush();
		} catch (IOException e) {

		}
	}
	
	  /**
	   * Builds a MessageItem from the error key, message, locale and up to three arguments, then
	   * includes a JSP that reads it from the request. When an errorObject is present, its code
	   * and message replace defaultErrorKey.
	   */
	  public static final void loadErrorPage( String defaultErrorKey,
		      String redirectURL, HttpServletRequest request,
		      HttpServletResponse response, boolean isError, ErrorObject errorObject,
		      String forwardPage, boolean bStayInThisPage)
		      throws IOException, ServletException {
		    response.setContentType("text/html;charset=utf-8");
		    String messageKey = defaultErrorKey;
		    String message = null;
		    if(errorObject != null){
		    	messageKey = errorObject.getErrorCode();
		    	message = errorObject.getMessage();
		    }
		    
		    // getSession(false) avoids creating a session just to show an error; without a
		    // session, redirectURL stays as given.
		    HttpSession session = request.getSession( false );
		    if( redirectURL != null && session != null ){
		    	String defaultServerUrl = StaticFuncs.getDefaultServerUrl();
		    	String defaultVolume = StaticFuncs.getDefaultVolume();
		    	String serverURL = (String)session.getAttribute("serverURL");
		    	String volume = (String)session.getAttribute("volume");
		    	// A non-default server and volume from the session are appended so the redirect
		    	// keeps them, each joined with "&" or "?" depending on whether a query already
		    	// exists. "/login.do" with a non-default volume "v2" becomes
		    	// "/login.do?volume=v2".
		    	if( serverURL != null && ! defaultServerUrl.equalsIgnoreCase( serverURL ) ){
		    		redirectURL = redirectURL + ( (redirectURL.indexOf("?") != -1) ? "&" : "?" );
		    		redirectURL = redirectURL + "serverURL=" + serverURL;
		    	}
		    	if( volume != null && ! defaultVolume.equalsIgnoreCase( volume ) ){
		    		redirectURL = redirectURL + ( (redirectURL.indexOf("?") != -1) ? "&" : "?" );
		    		redirectURL = redirectURL + "volume=" + volume;
		    	}
		    }

		    MessageItem item = new MessageItem();
		    item.setKey(messageKey);
		    item.setMessage(message);
		    item.setRedirectURL(redirectURL);
		    
		    AcRequestHandlerBean reqHandler = new AcRequestHandlerBean();
		    reqHandler.setRequest(request);
		    UserInfoBean userBean = reqHandler.getUserInfoBeanFromSession();
		    if(null != userBean)
		    {
		      item.setLocale(userBean.getLocale());
		    }
		    if(errorObject != null){
		    	//process errorobject;
		    	String parameter = errorObject.getProperty("PARAMETER1");
		    	// "&nbsp;" marks an unset placeholder and is left out. The arguments shift left
		    	// when that happens: if PARAMETER1 is "&nbsp;", PARAMETER2 becomes the first
		    	// argument.
		    	if(!"&nbsp;".equals(parameter)){
		    		item.addArgument(parameter);
		    	}
		    	parameter = errorObject.getProperty("PARAMETER2");
		    	if(!"&nbsp;".equals(parameter)){
		    		item.addArgument(parameter);
		    	}
		    	parameter = errorObject.getProperty("PARAMETER3");
		    	if(!"&nbsp;".equals(parameter)){
		    		item.addArgument(parameter);
		    	}
		    }
		    item.setStayInThisPage(bStayInThisPage);

		    String pageUrl = forwardPage;
		    if( pageUrl == null ){
		    	// With no forwardPage, a true isError picks the close-window page and false picks
		    	// the general error page.
		    	pageUrl = isError ? "/iportal/activePortal/private/common/closewindow.jsp" : "/iportal/activePortal/private/common/errors/error.jsp";
		    }

		    String portlet = reqHandler.getParameter( "isPortlet" );
		    // Boolean.valueOf treats a missing parameter, or any text other than "true" in any
		    // case, as false.
		    boolean isPortlet = Boolean.valueOf( portlet ).booleanValue();
		    if( isPortlet ){
		    	pageUrl = pageUrl + ( (pageUrl.indexOf("?") != -1) ? "&" : "?" );
		    	pageUrl += "isPortlet=true";
		    }
		    request.setAttribute("__ERROR__MESSAGE", item);
		    RequestDispatcher dispatcher = request.getRequestDispatcher( pageUrl );
		    dispatcher.include(request, response);
		    reqHandler.release();
		 }
	  
	/**
	 * Reads the usage JSON from the server's system info and returns true only when its isLockout
	 * member is the string "true" in any case. No info, blank usage or any other value gives
	 * false.
	 */
	public static boolean isLockout( HttpServletRequest request, HttpServletResponse response )
	{
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest( request );
		requestHandler.setResponse( response );
		UserInfoBean userBean = requestHandler.getUserInfoBeanFromSession();
		GetSystemMDSInfoResponse sysMDSInfo = getSystemMDSInfo( userBean );
		if(sysMDSInfo != null){
			String usage = sysMDSInfo.getUsageInfo();
			if(usage != null && usage.length() > 0){
				JSONObject usageObject = JSONObject.fromObject(usage);
				String isLockoutValue = (String) usageObject.get("isLockout");
				if("true".equalsIgnoreCase(isLockoutValue)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens a SOAP port at the user's server URL and requests system info with online-only turned
	 * off. Any failure to build the port leaves it null, and a RemoteException from the call is
	 * ignored. A null result therefore stands for either failure.
	 */
	public static GetSystemMDSInfoResponse getSystemMDSInfo( UserInfoBean userBean )
	{
		ActuateAPIEx service = new ActuateAPILocatorEx();
		ActuateSoapPort port = null;
	
		GetSystemMDSInfo param = new GetSystemMDSInfo();
		param.setOnlineOnly(Boolean.FALSE);
	
		GetSystemMDSInfoResponse result = null;
		
		try {
			port = service.getActuateSoapPort( new URL( userBean.getServerurl() ) );
		} catch (Exception e) {
	  }
	
		try {
			if(null != port)
	    {
	      result = port.getSystemMDSInfo(param);
	    }
		} catch (RemoteException e) {
	  }
	
		return result;
	}

}
