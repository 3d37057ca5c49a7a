package com.obvivio.reportcast.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.obvivio.common.encryption.Base64Encode;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.reportcast.exceptions.AuthenticationException;
import com.obvivio.reportcast.resources.ResourceManager;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.FieldDefinition;
import com.obvivio.schemas.FieldValue;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Record;

/**
 * Shared helpers of the portal: the deployment settings (web.xml context parameters, handed over
 * once at start by StartupUtil), logging, encoding, and repository path and file name handling.
 * Repository names have the form /folder/name.ext;version.
 */
public class StaticFuncs {

	private static transient Logger logger = Logger.getLogger(StaticFuncs.class.getName());

	/**
	 * Set at start by setServletContext. Until then, every setting returns its default.
	 */
	private static ServletContext servletContext = null;

	/**
	 * Volatile, so an activation made on one request thread is seen by the others. It lives only
	 * in memory, so a restart returns to evaluation mode.
	 */
	private static volatile boolean activated = false;

	private static final SecureRandom random = new SecureRandom();

	public static void setServletContext(ServletContext context) {
		servletContext = context;
	}

	/** The web application's context, null outside one. */
	public static ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * The context parameter's trimmed value, or dflt when it is missing or empty.
	 */
	public static String getSetting(String name, String dflt) {
		String value = servletContext == null ? null : servletContext.getInitParameter(name);
		// A blank value counts as missing, and a value that is set is returned trimmed.
		return (value == null || value.trim().length() == 0) ? dflt : value.trim();
	}

	private static int getIntSetting(String name, int dflt) {
		try {
			// A value that does not parse falls back to dflt: MAXIMUM_RETRY set to "2x" gives 2.
			return Integer.parseInt(getSetting(name, String.valueOf(dflt)));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	// ---- settings ----

	public static String getDefaultServerUrl() {
		return getSetting("SERVER_DEFAULT", "http://localhost:8000");
	}

	public static String getDefaultVolume() {
		return getSetting("DEFAULT_VOLUME", "Default Volume");
	}

	/**
	 * The first server of a comma or semicolon separated cluster list, or the default server when
	 * the list is empty; null when there is none.
	 */
	public static String getMDSUrlWithReq(String clusterURLs, HttpServletRequest request) {
		// A blank list falls back to the default server. "a:8000; b:8000" gives "a:8000".
		String urls = (clusterURLs == null || clusterURLs.trim().length() == 0) ? getDefaultServerUrl() : clusterURLs;
		StringTokenizer tk = new StringTokenizer(urls == null ? "" : urls, ",;");
		// A list of separators only, such as ",;", gives null.
		return tk.hasMoreTokens() ? tk.nextToken().trim() : null;
	}

	public static int getMaximumRetry() {
		return getIntSetting("MAXIMUM_RETRY", 2);
	}

	public static Integer getMaxListSize() {
		return Integer.valueOf(getIntSetting("MAX_LIST_SIZE", 1000));
	}

	public static String getResetSessionOnLogin() {
		return getSetting("RESET_SESSION_ON_LOGIN", "false");
	}

	public static String getMCContext() {
		return getSetting("MC_CONTEXT", "/acadmin");
	}

	public static boolean isAJC() {
		// Only "true", in any case, turns the mode on. Every other value means false.
		return Boolean.valueOf(getSetting("AJC_MODE", "false")).booleanValue();
	}

	public static String getProvisionUrl() {
		return getSetting("PROVISION_URL", null);
	}

	public static String getProductName() {
		return getSetting("PRODUCT_NAME", "Report Portal");
	}

	public static String getBIRT360PlusURL() {
		return getSetting("BIRT360PLUS_URL", "");
	}

	public static String getPingUrl(HttpServletRequest request) {
		// The default is relative to the request's context path.
		return getSetting("PING_URL", request.getContextPath() + "/ping.do");
	}

	public static String getUseJSAPIParameterPage() {
		return getSetting("USE_JSAPI_PARAMETER_PAGE", "false");
	}

	public static boolean getViewXlsInRequester() {
		return Boolean.valueOf(getSetting("VIEW_XLS_IN_REQUESTER", "false")).booleanValue();
	}

	public static String getDefaultEssViewingFormat() {
		return getSetting("DEFAULT_ESS_VIEWING_FORMAT", "xls");
	}

	public static int getApplicationType() {
		return getIntSetting("APPLICATION_TYPE", 0);
	}

	public static boolean getAnalyticsAllowViewRecords() {
		return Boolean.valueOf(getSetting("ANALYTICS_ALLOW_VIEW_RECORDS", "true")).booleanValue();
	}

	public static boolean getAnalyticsEnableAppletCache() {
		return Boolean.valueOf(getSetting("ANALYTICS_ENABLE_APPLET_CACHE", "true")).booleanValue();
	}

	public static boolean getAnalyticsEnableSaveView() {
		return Boolean.valueOf(getSetting("ANALYTICS_ENABLE_SAVE_VIEW", "true")).booleanValue();
	}

	public static String getAnalyticsAppletHeight() {
		return getSetting("ANALYTICS_APPLET_HEIGHT", "600");
	}

	public static String getAnalyticsAppletWidth() {
		return getSetting("ANALYTICS_APPLET_WIDTH", "800");
	}

	public static String getAnalyticsWatermark() {
		return getSetting("ANALYTICS_WATERMARK", "");
	}

	public static String getDashboardSharedFolder() {
		return getSetting("DASHBOARD_SHARED_FOLDER", null);
	}

	public static String getBIRTAppPath(String repositoryType) {
		return getSetting("BIRT_APP_PATH", "/Applications");
	}

	public static String getTransientDashboardPath(String userid) {
		return "/home/" + userid + "/Dashboard.dashboard";
	}

	/**
	 * Drafts of a dashboard are kept in the .drafts folder of the user's home folder.
	 */
	public static String getDashboardDraftFolder(String userid, String homeFolder, String dashboard, String repositoryType) {
		// A blank home falls back to "/home/<userid>". The slash check avoids a double slash:
		// "/home/u/" gives "/home/u/.drafts".
		String home = (homeFolder == null || homeFolder.trim().length() == 0) ? "/home/" + userid : homeFolder.trim();
		return (home.endsWith("/") ? home : home + "/") + ".drafts";
	}

	public static String getDashboardDraftFile(String userid, String extension, String homeFolder, String dashboard, String repositoryType) {
		// Folder, version and extension are dropped. "/home/u/Sales.dashboard;3" with "dashboard"
		// gives ".../.drafts/Sales.dashboard". A null dashboard gives the name "Dashboard".
		String name = stripFileExtension(stripVersionNumber(getFileNameFromFullQualifiedPath(dashboard)));
		if (name.length() == 0) {
			name = "Dashboard";
		}
		return getDashboardDraftFolder(userid, homeFolder, dashboard, repositoryType) + "/" + name + "." + extension;
	}

	/**
	 * The portal counts as in evaluation until an activation has been accepted by the activation
	 * service (see getActivationReponse), so licence terms are checked until then.
	 */
	public static boolean isEvaluationMode() {
		return !activated;
	}

	/**
	 * Posts the activation code to the activation service (ACTIVATION_SERVICE_URL) and returns its
	 * reply: "ok", or an error code.
	 */
	public static String getActivationReponse(String code, String version, String stage, boolean reactivate, String oldCode) throws IOException {
		StringBuffer post = new StringBuffer("acode=").append(code);
		post.append("&version=").append(encode(version)).append("&stage=").append(encode(stage));
		post.append("&reactivate=").append(reactivate);
		if (oldCode != null) {
			post.append("&oldcode=").append(oldCode);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(getSetting("ACTIVATION_SERVICE_URL", "http://localhost:8100/activation")).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(post.toString().getBytes("UTF-8"));
		// The body is closed before the reply is read. An error status makes getInputStream throw
		// an IOException to the caller.
		out.close();
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		StringBuffer reply = new StringBuffer();
		// Reply lines are joined without separators, then trimmed.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			reply.append(line);
		}
		in.close();
		String result = reply.toString().trim();
		// Only an "ok" reply (case ignored) for the "activate" stage turns evaluation mode off.
		// Any other stage or reply leaves the flag as it was, and nothing here sets it back.
		if ("ok".equalsIgnoreCase(result) && "activate".equals(stage)) {
			activated = true;
		}
		return result;
	}

	/**
	 * "component,activity" for the usage log: the webapp's first path part and the request's last
	 * path part without its extension; null for an empty uri.
	 */
	public static String getActiviyDetails(String requestUri) {
		if (requestUri == null || requestUri.length() == 0) {
			return null;
		}
		// Empty parts from leading or doubled slashes are dropped. "/portal/folder/list.do" gives
		// "portal,list", and "/" gives null.
		String[] parts = requestUri.split("/");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				names.add(parts[i]);
			}
		}
		if (names.isEmpty()) {
			return null;
		}
		return names.get(0) + "," + stripFileExtension(names.get(names.size() - 1));
	}

	// ---- logging ----

	public static void dbgln(String msg) {
		logger.fine(msg);
	}

	public static void info(String msg) {
		logger.info(msg);
	}

	public static void error(String source, String msg) {
		Logger.getLogger(source).severe(msg);
	}

	public static void error(String source, String msg, Throwable e) {
		Logger.getLogger(source).log(Level.SEVERE, msg, e);
	}

	public static void error(String source, String msg, Exception e) {
		// The cast selects the Throwable overload. Without it, the call would resolve to this
		// method and recurse.
		error(source, msg, (Throwable) e);
	}

	// ---- messages ----

	public static ResourceManager getResources(Class owner, AcLocale locale) {
		// A null locale uses the JVM's default locale.
		return new ResourceManager(owner, locale == null ? Locale.getDefault() : locale.getJavaLocale());
	}

	public static String getErrorCode(String context, Class owner, String method) {
		String name = owner.getName();
		// Context "ERR_", class a.b.Foo and method "run" give "ERR_Foo_run". A class without a
		// package works too, since lastIndexOf then returns -1.
		return context + name.substring(name.lastIndexOf('.') + 1) + "_" + method;
	}

	/**
	 * An error item with the key, the message (else the exception's) and the arguments.
	 */
	public static MessageItem generateErrorObj(Exception e, String key, String message, Object[] args, Locale locale) {
		MessageItem item = new MessageItem(key);
		item.setLocale(locale);
		// The given message wins, then the exception's. Both may leave the message null.
		item.setMessage(message != null ? message : (e != null ? e.getLocalizedMessage() : null));
		item.addArguments(args);
		return item;
	}

	/**
	 * Null when the target url is relative or on the request's host; otherwise an error item with
	 * the key and the bundle's message for msgKey.
	 */
	public static MessageItem validateUrlDomain(HttpServletRequest request, Locale locale, String targetUrl, String bundle, String errorKey, String msgKey) {
		// Tabs and line breaks are removed and backslashes turned to slashes before parsing, so
		// two leading backslashes count as "//".
		String url = targetUrl.trim().replaceAll("[\\t\\r\\n]", "").replace('\\', '/');
		// A "//host/x" URL has no scheme and is taken as protocol-relative, its host starting at
		// index 2.
		int scheme = url.startsWith("//") ? -1 : url.indexOf("://");
		// A URL that starts with a scheme and a colon not part of "://", such as "mailto:x", is
		// opaque. It gets an empty host, which never matches the server name.
		boolean opaque = url.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*") && url.indexOf(':') != scheme;
		// A relative URL such as "/x" or "page.do" names no host and passes.
		if (scheme < 0 && !url.startsWith("//") && !opaque) {
			return null;
		}
		String host = opaque ? "" : url.substring(scheme < 0 ? 2 : scheme + 3);
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (c == '/' || c == ':' || c == '?' || c == '#') {
				host = host.substring(0, i);
				break;
			}
		}
		// Host names are compared ignoring case.
		if (host.equalsIgnoreCase(request.getServerName())) {
			return null;
		}
		MessageItem item = new MessageItem(errorKey);
		item.setLocale(locale);
		item.setMessage(MessageBean.getMessage(bundle, msgKey, new Object[] { targetUrl }, locale));
		item.addArgument(targetUrl);
		return item;
	}

	public static void setBrowserCacheResponseHeader(HttpServletResponse response, boolean noCache) {
		if (noCache) {
			// Without noCache, the response headers are left untouched.
			response.setHeader("Cache-Control", "no-cache, no-store");
			response.setHeader("Pragma", "no-cache");
		}
	}

	// ---- encoding ----

	public static String encode(String s) {
		try {
			// URLEncoder writes a space as "+". UTF-8 is always available, so the fallback is only
			// there to satisfy the checked exception.
			return s == null ? null : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String htmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * HTML-encoded, with runs of spaces kept as non-breaking spaces after the first.
	 */
	public static String htmlEncodeBreakOnSpace(String s) {
		// Every second space of a run becomes "&nbsp;": "a  b" gives "a &nbsp;b", so the browser
		// cannot fold the run into one space.
		return s == null ? null : htmlEncode(s).replace("  ", " &nbsp;");
	}

	public static String formValueEncode(String s) {
		return htmlEncode(s);
	}

	/**
	 * Escapes a value for a JavaScript string literal in a page.
	 */
	public static String jsEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '<' || c == '>' || c == '&' || c < 0x20) {
				sb.append(String.format("\\u%04x", Integer.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The value when it holds no markup or script characters, else dflt.
	 */
	public static String jsEncodeNonXSS(String s, String dflt) {
		if (s == null) {
			return dflt;
		}
		for (int i = 0; i < s.length(); i++) {
			// A single listed character rejects the whole value. It is never escaped.
			if ("<>\"'();\r\n".indexOf(s.charAt(i)) >= 0) {
				return dflt;
			}
		}
		return s;
	}

	/**
	 * Repairs text that was decoded as ISO-8859-1 although it was sent as UTF-8.
	 */
	public static String fixUTF8(String s) {
		if (s == null) {
			return null;
		}
		for (int i = 0; i < s.length(); i++) {
			// A character above 0xff cannot come from ISO-8859-1 decoding, so such text is
			// returned unchanged.
			if (s.charAt(i) > 0xff) {
				return s;
			}
		}
		try {
			String fixed = new String(s.getBytes("ISO-8859-1"), "UTF-8");
			// Bytes that are not valid UTF-8 decode to U+FFFD, and the original is then kept.
			// Valid text is repaired: "Ã©" gives "é".
			return fixed.indexOf('\ufffd') >= 0 ? s : fixed;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String getEncryptedUTF8PWD(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// The digest covers the UTF-8 bytes and is returned in Base64. A null password throws.
		return Base64Encode.encode(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")));
	}

	public static String GetRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuffer sb = new StringBuffer(length);
		// Draws from 62 letters and digits. Length 0 gives "", and a negative length throws in the
		// StringBuffer constructor.
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static boolean getBoolean(String value, boolean dflt) {
		// Null gives dflt, but any value other than "true" (trimmed, case ignored) gives false,
		// not dflt.
		return value == null ? dflt : "true".equalsIgnoreCase(value.trim());
	}

	public static String appendRequiredDataToBasePath(String path) {
		if (path == null || path.length() == 0) {
			return "?";
		}
		// "a.do" gives "a.do?", "a.do?x=1" gives "a.do?x=1&", and null or "" gives "?".
		if (path.endsWith("?") || path.endsWith("&")) {
			return path;
		}
		return path + (path.indexOf('?') >= 0 ? "&" : "?");
	}

	public static String[] getArrayFromList(String list, String delimiter) {
		if (list == null) {
			return new String[0];
		}
		// Every character of delimiter separates, and empty tokens are dropped: "a,,b" with ","
		// gives {"a", "b"}.
		StringTokenizer tk = new StringTokenizer(list, delimiter);
		String[] result = new String[tk.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tk.nextToken();
		}
		return result;
	}

	public static Date getDateFromXml(String value) {
		return parse("yyyy-MM-dd", value);
	}

	public static Date getTimeFromXml(String value) {
		return parse("HH:mm:ss", value);
	}

	private static Date parse(String pattern, String value) {
		try {
			// A new format per call, because SimpleDateFormat is not thread-safe. Parsing uses the
			// default time zone, and an unparsable value gives null.
			return value == null ? null : new SimpleDateFormat(pattern).parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The kind of a parameter data type for query-by-example values: "Number", "Date", "Boolean"
	 * or "String".
	 */
	public static String mapParamType(String dataType) {
		String t = dataType == null ? "" : dataType.toLowerCase();
		// Case is ignored. "datetime" counts as a date through startsWith, and a null or unknown
		// type gives "String".
		if (t.equals("integer") || t.equals("decimal") || t.equals("double") || t.equals("float") || t.equals("currency") || t.equals("number")) {
			return "Number";
		} else if (t.startsWith("date") || t.equals("time")) {
			return "Date";
		} else if (t.equals("boolean")) {
			return "Boolean";
		}
		return "String";
	}

	// ---- report parameters ----

	/**
	 * The server data type of the name, or null when the server has no such type.
	 */
	public static DataType getDataType(String name) {
		try {
			// fromValue throws on a name it does not know. That is turned into null here.
			return DataType.fromValue(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The definition of a column of a table parameter (the group), its default taken from the
	 * record when one is given.
	 */
	public static ParameterDefinition constructParameterDefinition(FieldDefinition field, String group, Record record) {
		ParameterDefinition pd = new ParameterDefinition();
		pd.setName(field.getName());
		pd.setDisplayName(field.getDisplayName());
		pd.setGroup(group);
		// A field without a data type gives a definition without one.
		pd.setDataType(field.getDataType() == null ? null : getDataType(field.getDataType().getValue()));
		pd.setIsHidden(field.getIsHidden());
		pd.setIsRequired(field.getIsRequired());
		pd.setSelectValueList(field.getSelectValueList());
		pd.setDefaultValue(field.getDefaultValue());
		FieldValue[] values = record == null ? null : record.getFieldValue();
		for (int i = 0; values != null && i < values.length; i++) {
			// A record value replaces the field's default. When several values share the name, the
			// last one wins.
			if (field.getName().equals(values[i].getName())) {
				pd.setDefaultValue(values[i].getValue());
			}
		}
		return pd;
	}

	/**
	 * The value a parameter starts with: its default.
	 */
	public static ParameterValue constructParameterValue(ParameterDefinition pd) {
		ParameterValue pv = new ParameterValue();
		pv.setName(pd.getName());
		pv.setGroup(pd.getGroup());
		pv.setValue(pd.getDefaultValue());
		pv.setValueIsNull(pd.getDefaultValueIsNull());
		return pv;
	}

	/**
	 * The definitions whose cascading parent is the given one.
	 */
	public static ParameterDefinition[] getChildParameterDefinitions(ParameterDefinition[] all, ParameterDefinition parent) {
		List<ParameterDefinition> children = new ArrayList<ParameterDefinition>();
		for (int i = 0; all != null && i < all.length; i++) {
			if (parent.getName().equals(all[i].getCascadingParentName())) {
				children.add(all[i]);
			}
		}
		return children.toArray(new ParameterDefinition[children.size()]);
	}

	/**
	 * The pick-list value for the value: the value itself when it is in the list (or there is no
	 * list), the value of the entry whose display name it is, else the parameter's default.
	 */
	public static String getCorrectDefaultValueForPickList(ParameterDefinition pd, String value, AcLocale locale) {
		String[] plain = pd.getSelectValueList() == null ? null : pd.getSelectValueList().getString();
		NameValuePair[] pairs = pd.getSelectNameValueList() == null ? null : pd.getSelectNameValueList().getNameValuePair();
		// Without any list, the value is returned unchecked.
		if ((plain == null || plain.length == 0) && (pairs == null || pairs.length == 0)) {
			return value;
		}
		// The plain list is checked before the name-value pairs.
		for (int i = 0; plain != null && i < plain.length; i++) {
			if (plain[i].equals(value)) {
				return value;
			}
		}
		for (int i = 0; pairs != null && i < pairs.length; i++) {
			// Pairs are checked in order, so an earlier pair whose display name matches wins over
			// a later pair whose value matches.
			if (pairs[i].getValue().equals(value)) {
				return value;
			} else if (pairs[i].getName().equals(value)) {
				return pairs[i].getValue();
			}
		}
		// A value found in no list falls back to the default.
		return pd.getDefaultValue();
	}

	// ---- repository names ----

	public static String stripVersionNumber(String name) {
		if (name == null) {
			return null;
		}
		// The version follows the last ';': "/a/b.rox;3" gives "/a/b.rox".
		int i = name.lastIndexOf(';');
		return i >= 0 ? name.substring(0, i) : name;
	}

	public static String getVersionFromFilename(String name) {
		if (name == null) {
			return "";
		}
		int i = name.lastIndexOf(';');
		return i >= 0 ? name.substring(i + 1) : "";
	}

	/**
	 * The part after the last separator.
	 */
	public static String stripFolderName(String name, String separator) {
		if (name == null) {
			return null;
		}
		int i = name.lastIndexOf(separator);
		// Skips the whole separator, so multi-character separators work.
		return i >= 0 ? name.substring(i + separator.length()) : name;
	}

	public static String getFileNameFromFullQualifiedPath(String path) {
		return path == null ? "" : stripFolderName(path, "/");
	}

	/**
	 * The folder of a file name ("/" for a file at the root, "" for a bare name).
	 */
	public static String getFolderFromFilename(String name) {
		if (name == null) {
			return "";
		}
		int i = name.lastIndexOf('/');
		// "/a/b" gives "/a", "/b" gives "/", and "b" gives "".
		return i > 0 ? name.substring(0, i) : (i == 0 ? "/" : "");
	}

	public static String stripFileFromPath(String path) {
		if (path == null) {
			return null;
		}
		int i = path.lastIndexOf('/');
		// Unlike getFolderFromFilename, a file at the root gives "" here.
		return i >= 0 ? path.substring(0, i) : "";
	}

	public static String getFileExtension(String name) {
		if (name == null) {
			return "";
		}
		// Folder and version go first, so a dot in a folder name does not count. "/v1.0/file"
		// gives "", and "/a/b.rox;3" gives "rox".
		String leaf = stripFolderName(stripVersionNumber(name), "/");
		int i = leaf.lastIndexOf('.');
		return i >= 0 ? leaf.substring(i + 1) : "";
	}

	/**
	 * The name without its extension; the folder and the version stay.
	 */
	public static String stripFileExtension(String name) {
		if (name == null) {
			return null;
		}
		String version = getVersionFromFilename(name);
		String base = stripVersionNumber(name);
		int dot = base.lastIndexOf('.');
		// Only a dot in the last path part ends the name: "/a/b.rox;3" gives "/a/b;3", while
		// "/v1.0/file" stays unchanged.
		if (dot > base.lastIndexOf('/')) {
			base = base.substring(0, dot);
		}
		return version.length() > 0 ? base + ";" + version : base;
	}

	public static String changeExtension(String name, String extension) {
		// The version is dropped: "/a/b.rox;3" with "pdf" gives "/a/b.pdf".
		return stripFileExtension(stripVersionNumber(name)) + "." + extension;
	}

	public static String getFullyQualifiedName(String folder, String name, String version) {
		StringBuffer sb = new StringBuffer(folder == null ? "" : folder);
		// Exactly one slash joins folder and name. Folder "/a" or "/a/" with "b" or "/b" gives
		// "/a/b", and an empty folder gives "/b".
		if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '/') {
			sb.append('/');
		}
		sb.append(name.startsWith("/") ? name.substring(1) : name);
		if (version != null && version.length() > 0) {
			sb.append(';').append(version);
		}
		return sb.toString();
	}

	/**
	 * {folder, name without extension, extension, version}.
	 */
	public static String[] getFolderNameFileNameExtensionVersion(String path) {
		String plain = stripVersionNumber(path);
		String leaf = getFileNameFromFullQualifiedPath(plain);
		// "/a/b.rox;3" gives {"/a", "b", "rox", "3"}.
		return new String[] { getFolderFromFilename(plain), stripFileExtension(leaf), getFileExtension(leaf), getVersionFromFilename(path) };
	}

	public static String getUniqueFile(String path) {
		return getUniqueFile(path, null);
	}

	/**
	 * A path not used yet: the given one, else with _1, _2 ... before the extension.
	 */
	public static String getUniqueFile(String base, String extension) {
		String ext = (extension == null || extension.length() == 0) ? "" : (extension.startsWith(".") ? extension : "." + extension);
		String path = base + ext;
		// Checks the local file system. "out" with "pdf" gives "out.pdf", then "out_1.pdf",
		// "out_2.pdf" and so on.
		for (int i = 1; new File(path).exists(); i++) {
			path = base + "_" + i + ext;
		}
		return path;
	}

	// ---- file types ----

	public static FileType getFileType(String name, String serverUrl, String volume, String authId, AcLocale locale) {
		// The type is decided by the extension alone.
		return FileType.forExtension(getFileExtension(name));
	}

	/**
	 * The type name: the given file type when set, else the extension of the new file name, else
	 * of the file name. A server repository needs a logged-in user (an auth id).
	 */
	public static String checkAndGetFileType(String fileType, String fileName, String newFileName, String serverUrl, String volume, String authId, AcLocale locale, HttpServletRequest request) throws AuthenticationException, RemoteException {
		// Checked before anything else, even when a file type is given.
		if (serverUrl != null && authId == null) {
			throw new AuthenticationException("Not logged in to " + serverUrl);
		}
		if (fileType != null && fileType.trim().length() > 0) {
			return fileType.trim();
		}
		String ext = getFileExtension(newFileName);
		// The new file name's extension wins when it has one. "a.rox" renamed "a.pdf" gives the
		// type of "pdf".
		return getFileType(ext.length() > 0 ? newFileName : fileName, serverUrl, volume, authId, locale).getName();
	}

	/** Whether a file name, or a file type (extension) alone, is a design's. */
	public static boolean isBirtDesign(String name) {
		// The first test accepts a bare type such as "rptdesign", the second a name such as
		// "/a/b.rptdesign;2".
		return "rptdesign".equalsIgnoreCase(name) || "rptdesign".equalsIgnoreCase(getFileExtension(name));
	}

	/** Whether a file name, or a file type (extension) alone, is a document's. */
	public static boolean isBirtDocument(String name) {
		return "rptdocument".equalsIgnoreCase(name) || "rptdocument".equalsIgnoreCase(getFileExtension(name));
	}

	public static boolean isCompoundDocument(String name) {
		String ext = getFileExtension(name);
		return "dox".equalsIgnoreCase(ext) || "roi".equalsIgnoreCase(ext);
	}

	public static boolean isDataMartFile(String name) {
		return "data".equalsIgnoreCase(getFileExtension(name));
	}

	public static boolean isDatadesign(String name) {
		return "datadesign".equalsIgnoreCase(getFileExtension(name));
	}
}
