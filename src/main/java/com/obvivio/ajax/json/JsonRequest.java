package com.obvivio.ajax.json;

import com.obvivio.ajax.util.HttpUtils;
import com.obvivio.common.encryption.Base64Encode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.http.HttpServletRequest;

/**
 * Object representing a serialized HTTP request. It decodes the input request
 * arguments from Base64, builds the object, and provides the capability to
 * execute the underlying HTTP connection operation.
 * 
 */

public class JsonRequest
{

  private static String DEFAULT_CHARSET = "UTF-8";
  /**
   * Compared against the method after it is upper-cased, so "post" is accepted.
   */
  private static final List SUPPORTED_METHODS = Arrays.asList(new String[] {
    "GET", "HEAD", "POST", "PUT", "DELETE", "OPTIONS", "TRACE"
  });

  private String clientAddress;
  private boolean connected;
  private HttpURLConnection connection;
  private InputStream connectionInput;
  private boolean followRedirect;
  private String id;
  private byte postData[];
  private String rawRequest;
  private Map responseHeaders;
  private String serverAddress;

  /**
   * Creates the request from the Base64-encoded request data. The target can
   * be either an HTTP or HTTPS resource.
   * 
   * @param id
   *            the request id
   * @param httpRequest
   *            the base64-encoded HTTP posted data representing the request
   * @param servletRequest
   *            the original HTTP servlet request
   */
  public JsonRequest(String id, String httpRequest, HttpServletRequest servletRequest) throws ProtocolException,
    MalformedURLException, IOException
  {
    // followRedirect is cleared after the connection is built, so prepareConnection always sees
    // false. setFollowRedirect later only changes the flag, not the connection.
    this.id = id;
    this.rawRequest = httpRequest;
    this.responseHeaders = null;
    this.connection = prepareConnection(httpRequest, servletRequest);
    this.followRedirect = false;
  }

  /**
   * Adds a new HTTP header to the connection. Multiple headers with the same
   * name can be added; the values are joined with ", " in the order they
   * were added.
   * 
   * @param name
   *            the name of the header
   * @param value
   *            the value of the header
   */
  public void addHeader(String name, String value)
  {
    // Must run before open(), because HttpURLConnection rejects request properties once connected.
    // Adding "Accept" as "a" then "b" sends "a, b".
    String existing = connection.getRequestProperty(name);
    if (existing != null) {
      value = existing + ", " + value;
    }
    connection.setRequestProperty(name, value);
  }

  /**
   * Closes the connection.
   */
  public void close()
  {
    if(connectionInput != null) {
        try {
			connectionInput.close();
		} catch (IOException e) {
		}
      }

    // The connection is nulled, so this object cannot be reopened or reused after close.
    connection.disconnect();
    connection = null;
    connected = false;
  }

  /**
   * Decodes a Base64-encoded URL, replacing its host and port with the given
   * ones. Also enforces it to be either HTTP or HTTPS.
   * 
   */
  private URL decodeUrlString(String encodedUrl, String destHost, int destPort)
    throws UnsupportedEncodingException, IOException, MalformedURLException
  {
    String url = new String(Base64Encode.decode(encodedUrl), DEFAULT_CHARSET);

    // Replace any old host and port in the URL with the current ones
    url = url.replaceAll("(?i)(https?://)([^/?#]*)(.*$)", "$1"+destHost+":"+destPort+"$3");
    
    URL decoded = new URL(url);
    String protocol = decoded.getProtocol();
    if (!"http".equals(protocol) && !"https".equals(protocol)) {
      throw new IllegalArgumentException("Unsupported URL protocol \""
        + protocol + "\"");
    }
    return decoded;
  }

  /**
   * Gets the address of the client that initiated the request.
   */
  public String getClientAddress()
  {
    return this.clientAddress;
  }
  
  /**
   * Gets all of the cookies set on the response
   */
  public Collection getResponseCookieStrings() throws IOException {
    open();
    Collection cookieHeaders = connection.getHeaderFields().get("Set-Cookie");
    return cookieHeaders;
  }

  /**
   * Gets the headers of the response.
   */
  public Map getResponseHeaders() throws IOException
  {
    open();
    // Headers are read once and cached for later calls.
    if (responseHeaders == null) {
      responseHeaders = connection.getHeaderFields();
    }
    return responseHeaders;
  }

  /**
   * Gets the address of the server.
   */
  public String getServerAddress()
  {
    return this.serverAddress;
  }

  /**
   * Returns whether the follow redirect option is set.
   */
  public boolean isFollowRedirect()
  {
    return this.followRedirect;
  }

  /**
   * Writes the posted data, if any, to the connection and gets its input
   * stream.
   */
  public void open() throws IOException
  {
    // Repeated calls are no-ops, so the body is written at most once.
    if (connected) {
      return;
    }
    try {
      if (postData.length > 0) {
        OutputStream destStream = null;
        try {
          destStream = connection.getOutputStream();
          destStream.write(postData);
          destStream.flush();
        }
        finally {
          if (destStream != null) {
            destStream.close();
          }
        }
      }
      // Set before reading the input, so a failed read never re-sends the body. A failed write
      // leaves it false.
      connected = true;

      try {
        // getInputStream throws for error statuses, so the error stream is used instead. It may be
        // null.
        this.connectionInput = connection.getInputStream();
      }
      catch (IOException e) {
        // Input stream may not be available
        this.connectionInput = connection.getErrorStream();
      }
    }
    catch (IOException e) {
      connection.disconnect();
      throw e;
    }
  }

  /**
   * Prepares the connection. The posted data and headers are set up. The
   * connection redirect option is disabled, but a boolean flag is set in
   * case the user wants to follow the redirect.
   */
  private HttpURLConnection prepareConnection(String httpRequest, HttpServletRequest servletRequest)
    throws IOException
  {
    if (this.connection != null && connected) {
      close();
    }
    connected = false;
    this.rawRequest = new String(Base64Encode.decode(httpRequest), DEFAULT_CHARSET);
    // Decoded format: method&Base64 URL&Base64 body&Base64 header... At least four parts are
    // required, so at least one header is needed. Base64 never contains '&', so splitting is
    // unambiguous.
    String arguments[] = rawRequest.split("\\&");
    if (arguments.length < 4) {
      throw new IllegalArgumentException("Wrong number of request arguments");
    }
    
    // Get localhost info for substituting host/port in URL for destination
    String localhost = servletRequest.getLocalName();
    // The target is always this server's local name and port, whatever host the encoded URL named.
    int serverPort = servletRequest.getLocalPort();
    
    // Decode the servlet path and get the URL
    URL url = decodeUrlString(arguments[1], localhost, serverPort);
    
    // Decode the HTTP method and validate
    String method = arguments[0].toUpperCase();
    if (!SUPPORTED_METHODS.contains(method)) {
      throw new IllegalArgumentException("Unsupported method \"" + method
        + "\"");
    }

    // Create a new trustmanager which trusts everything
    TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {

		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
				String authType) throws CertificateException {
			// Trust Everything
			
		}

		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
				String authType) throws CertificateException {
			// Trust Everything
			
		}

		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			  return null;
		}
    }
    };

	SSLSocketFactory trustAllFactory = null;
	HostnameVerifier trustAllVerifier = null;
	try {
		// Create the trustmanager for use on this request's
		//  HttpsURLConnection only
		String[] requiredProtocols = new String[] {"TLSv1","TLSv1.1","TLSv1.2"};
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new java.security.SecureRandom());
		sc.getDefaultSSLParameters().setProtocols(requiredProtocols);
		trustAllFactory = sc.getSocketFactory();
		trustAllVerifier = (new HostnameVerifier(){

		    public boolean verify(String string, SSLSession ssls) {
		        return true;
		    }
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
    
    HttpURLConnection c = (HttpURLConnection) url.openConnection();
    if (c instanceof HttpsURLConnection && trustAllFactory != null) {
      ((HttpsURLConnection) c).setSSLSocketFactory(trustAllFactory);
      ((HttpsURLConnection) c).setHostnameVerifier(trustAllVerifier);
    }
    c.setRequestMethod(method);
    c.setInstanceFollowRedirects(followRedirect);
    for (int i = 3; i < arguments.length; i++) {
      // Each header must contain ':', or substring throws. The value starts two characters after
      // the colon: "Accept: text/html" gives "text/html", and "X:" gives "".
      String header = new String(Base64Encode.decode(arguments[i]), DEFAULT_CHARSET);
      int colon = header.indexOf(":");
      String name = header.substring(0, colon);
      String value = "";
      if (header.length() > colon + 2) {
        value = header.substring(colon + 2);
      }
      // A JSESSIONID pseudo-header becomes the Cookie header. Because setRequestProperty replaces,
      // it and any Cookie header override each other, and the last one wins.
      if (! "JSESSIONID".equalsIgnoreCase( name ) ) {
	      c.setRequestProperty(name, value);
      } else {
        c.setRequestProperty("Cookie", "JSESSIONID="+value);
      }
    }
    // An empty body means no output stream and no Content-length header.
    this.postData = Base64Encode.decode(arguments[2]);
    if (postData.length > 0) {
      c.addRequestProperty("Content-length", String.valueOf(postData.length));
    }
    c.setDoInput(true);
    c.setDoOutput(postData.length > 0);
    return c;
  }

  /**
   * Sets the client address.
   */
  public void setClientAddress(String inetAddress)
  {
    this.clientAddress = inetAddress;
  }

  /**
   * Sets the follow redirect option.
   * 
   * @param followRedirect
   *            the boolean value for the follow redirect option
   */
  public void setFollowRedirect(boolean followRedirect)
  {
    this.followRedirect = followRedirect;
  }

  /**
   * Sets the destination server address.
   */
  public void setServerAddress(String inetAddress)
  {
    this.serverAddress = inetAddress;
  }

  /**
   * Executes the remote connection and writes the response to the specified
   * output stream.
   * 
   * @param out
   *            the output stream to use to write the response
   * @throws IOException
   */
  public void writeResponse(OutputStream out) throws IOException
  {
    this.open();
    int result = connection.getResponseCode();
    // Only status 400 becomes a generic JSON error. Every other status, errors included, is passed
    // through with its body and headers.
    if (result == 400) {
      JsonTools.writeJsonError(out, this.id, "Error occurred while connecting to the specified host");
    }
    else {
      String text = connection.getResponseMessage();
      // The charset comes from the response Content-Type, defaulting to UTF-8.
      String charset = HttpUtils.extractCharset(connection.getContentType());
      if (charset == null) {
        charset = DEFAULT_CHARSET;
      }
      JsonTools.writeJsonResponse(id, result, text, this.connectionInput, charset, out, this.getResponseHeaders());
    }
  }
  
}
